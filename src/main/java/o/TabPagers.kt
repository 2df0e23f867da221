package o

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dradenia.locus.core.R

/**
 * Pages of a screen in a [TransformViewPager] (id `view_pager`) with their tabs in a [TabLayout]
 * (id `tab_layout`) of the screen's layout.
 */
object TabPagers {

    /**
     * Told when the pager is laid out and when a page is selected.
     */
    interface Listener {
        fun onPagerReady(pager: ViewPager)
        fun onPageSelected(position: Int)
    }

    object Attacher {

        /**
         * Sets [adapter] to the screen's pager, shows the tabs when there is more than one page,
         * and calls [listener] once the pager is laid out and on each selected page.
         *
         * @return the screen's pager
         */
        @JvmStatic
        fun attach(activity: Activity, adapter: FragmentPagerStateAdapter, listener: Listener?): TransformViewPager {
            val pager = activity.findViewById<TransformViewPager>(R.id.view_pager)
            pager.adapter = adapter
            pager.clearOnPageChangeListeners()
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    listener?.onPageSelected(position)
                }
            })

            // tabs, only for more than one page
            activity.findViewById<TabLayout>(R.id.tab_layout)?.let { tabs ->
                if (adapter.count > 1) {
                    tabs.visibility = View.VISIBLE
                    tabs.setupWithViewPager(pager)
                    tabs.tabMode = if (adapter.count > 3) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
                } else {
                    tabs.visibility = View.GONE
                }
            }

            if (listener != null) {
                pager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        pager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        listener.onPagerReady(pager)
                    }
                })
            }
            return pager
        }

        /**
         * Detaches [pager] from its tabs and listeners (the screen is going away).
         */
        @JvmStatic
        fun detach(pager: ViewPager?) {
            if (pager == null) return
            pager.clearOnPageChangeListeners()
            (pager.rootView.findViewById<View>(R.id.tab_layout) as? TabLayout)?.setupWithViewPager(null)
        }
    }
}
