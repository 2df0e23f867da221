package common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import o.FragmentPagerStateAdapter

/**
 * Adapter of tabs given by their IDs ([getTabIds], in order), each with its title and fragment.
 */
abstract class TabsAdapterBase(fm: FragmentManager) : FragmentPagerStateAdapter(fm) {

    /** IDs of the tabs, in the order shown. */
    abstract fun getTabIds(): ArrayList<Long>

    /** Title of the tab with [position] as its ID. */
    abstract fun getTabTitle(position: Long): CharSequence?

    override fun getItemIds(): List<Long> = getTabIds()

    override fun getPageTitle(itemId: Long): CharSequence? = getTabTitle(itemId)

    /** The fragment of the tab with [itemId], if made already. */
    fun getFragmentById(itemId: Long): Fragment? = findFragmentById(itemId)
}
