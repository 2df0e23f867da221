/*
 * Connects a TransformViewPager to an activity in one pass: it attaches the adapter and page
 * listener, then the optional tab layout and bottom navigation, and calls back once the pager is
 * first laid out. Tabs and bottom navigation are hidden when the adapter has fewer than two pages.
 * Bottom navigation and pager stay in step through shared ids: menu item ids are the adapter's
 * item ids. Each page change rebuilds the options menu and is forwarded to the optional
 * PagerCallback.
 */
package o

import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.viewpager.widget.ViewPager
import app.TabsHelper
import com.google.android.material.bottomnavigation.BottomNavigationView as BottomNavView
import o.TransformViewPager as CustomViewPager

object ViewPagerBinder {
    @JvmOverloads
    fun bind(activity: BaseActivity, adapter: FragmentPagerStateAdapter, callback: PagerCallback? = null): CustomViewPager {
        // The cast throws if the view is missing or is not a TransformViewPager.
        val vp = activity.findViewById<View>(com.dradenia.android.library.core.R.id.view_pager) as CustomViewPager
        attach(activity, vp, adapter, callback)
        return vp
    }

    fun attach(activity: BaseActivity, vp: CustomViewPager, adapter: FragmentPagerStateAdapter, callback: PagerCallback?): CustomViewPager {
        setupPager(activity, vp, adapter, callback)
        setupTabs(activity, vp, adapter)
        setupBottomNav(activity, vp, adapter)
        // notify the callback once the pager has been laid out
        vp.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the callback fires only on the first
                // layout pass.
                vp.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                if (callback != null) {
                    callback.onViewPagerReady(vp)
                }
            }
        })
        return vp
    }

    private fun setupPager(activity: BaseActivity, vp: CustomViewPager, adapter: FragmentPagerStateAdapter, callback: PagerCallback?) {
        // Destroys any FragmentPagerStateAdapter already attached before the new one replaces it.
        refreshAdapter(vp)
        // Keeps up to 10 pages on each side of the current one alive instead of recreating them.
        vp.setOffscreenPageLimit(10)
        vp.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        // setupBottomNav adds a second page listener of its own, so both run on each page change.
        vp.addOnPageChangeListener(PageListener(activity, callback))
    }

    fun setupTabs(activity: BaseActivity, vp: CustomViewPager?, adapter: FragmentPagerStateAdapter?) {
        val tabs = activity.findViewById<View>(com.dradenia.android.library.core.R.id.tab_layout_view_pager) as TabLayoutView?
        if (tabs == null) {
            return
        }
        // With one page or none, the tab strip is hidden rather than shown with a single tab.
        if (vp == null || adapter == null || adapter.getCount() <= 1) {
            ViewVisibility.hide(tabs)
            return
        }
        TabsHelper.prepare(activity)
        ViewVisibility.show(tabs)
        tabs.setupWithViewPager(vp)
        // More than three pages changes the tab mode; with three or fewer, the layout's own mode
        // is kept.
        if (adapter.getCount() > 3) {
            tabs.setTabMode(0)
        }
    }

    private fun setupBottomNav(activity: BaseActivity, vp: CustomViewPager?, adapter: FragmentPagerStateAdapter?) {
        val nav = activity.findViewById<View>(com.dradenia.android.library.core.R.id.bottom_navigation_view) as BottomNavView?
        if (nav == null) {
            return
        }
        if (vp == null || adapter == null || adapter.getCount() <= 1) {
            nav.setVisibility(View.GONE)
            return
        }
        ViewVisibility.show(nav)
        nav.setOnNavigationItemSelectedListener { item -> onNavItemSelected(adapter, vp, item) }
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // The adapter's Long item id is narrowed to Int to match the menu item id.
                nav.setSelectedItemId(adapter.getItemId(position).toInt())
            }
        })
    }

    private fun onNavItemSelected(adapter: FragmentPagerStateAdapter, vp: CustomViewPager, item: MenuItem): Boolean {
        val i = adapter.getPositionById(item.getItemId().toLong())
        // An id with no page (negative position) leaves the current page as it is; returning true
        // still shows the item as selected.
        if (i >= 0) {
            vp.setCurrentItem(i)
        }
        return true
    }

    fun refreshAdapter(vp: CustomViewPager?) {
        if (vp == null) {
            return
        }
        val adapter = vp.getAdapter()
        // Only a FragmentPagerStateAdapter is destroyed; a missing adapter or any other type is
        // left untouched.
        if (adapter is FragmentPagerStateAdapter) {
            adapter.destroy()
        }
    }

    class PageListener(private val activity: BaseActivity, private val callback: PagerCallback?) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(page: Int) {
            // Rebuilds the options menu so it reflects the newly selected page.
            activity.invalidateOptionsMenu()
            callback?.onPageSelected(page)
        }
    }

    interface PagerCallback {
        fun onPageSelected(position: Int)
        fun onViewPagerReady(pager: ViewPager)
    }
}
