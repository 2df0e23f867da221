package common

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import o.PagerHelper

/**
 * Pages of the file browser: a page change closes the keyboard the remote file page opened.
 */
class FileBrowserPageListener(private val browser: FileBrowser) : PagerHelper.PagerListener {

    override fun onPagerReady(pager: ViewPager) {}

    override fun onPageSelected(position: Int) {
        val imm = browser.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(browser.window.decorView.windowToken, 0)
    }
}
