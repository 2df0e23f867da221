package o

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.core.R

/**
 * Sets up the pager of a screen with tabs (layout base_screen_view_pager).
 */
object PagerHelper {

    /** Told when the pager is ready and when a page is selected. */
    interface PagerListener {
        fun onPagerReady(pager: ViewPager)
        fun onPageSelected(position: Int)
    }

    /**
     * Gives the pager of [activity] its [adapter]; [listener] hears of page changes, and once the
     * pages are set, of the ready pager.
     */
    @JvmStatic
    fun setupPager(activity: Activity, adapter: FragmentPagerStateAdapter, listener: PagerListener?): TabPager {
        val pager = activity.findViewById<TabPager>(R.id.view_pager)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                activity.invalidateOptionsMenu()
                listener?.onPageSelected(position)
            }
        })
        // once the caller has the pager, before the pages are first laid out
        Handler(Looper.getMainLooper()).post { listener?.onPagerReady(pager) }
        return pager
    }

    /** Told when the pager is ready and when a page is selected (as [PagerListener]). */
    interface Callback : PagerListener

    /** Pagers of screens under the names the point screen uses. */
    object Companion {

        /** The pager of [activity] with [adapter], as [setupPager]. */
        @JvmStatic
        fun create(activity: Activity, adapter: FragmentPagerStateAdapter, callback: Callback?): TabPager =
            setupPager(activity, adapter, callback)

        /** The pager's pages are let go (the screen closes). */
        @JvmStatic
        fun release(pager: TabPager?) {
            (pager?.adapter as? FragmentPagerStateAdapter)?.destroy()
        }
    }
}
