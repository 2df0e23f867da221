package o

import androidx.viewpager.widget.ViewPager

/**
 * Releases the pages a [ViewPager] holds.
 */
object ViewPagerCache {

    /**
     * Removes the fragments of [pager]'s adapter (when [destroy]) and detaches the adapter, so
     * the pages and their views can be freed.
     */
    fun release(pager: ViewPager?, destroy: Boolean) {
        if (pager == null) return
        val adapter = pager.adapter
        if (destroy && adapter is FragmentPagerStateAdapter) {
            adapter.destroy()
        }
        pager.adapter = null
    }
}
