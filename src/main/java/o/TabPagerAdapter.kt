package o

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter of fragment pages known by ids: [getItemIds] lists the pages in order,
 * [createFragment] makes the page of an id and [getPageTitle] gives its title.
 */
abstract class TabPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** Ids of the pages, in the order they are shown. */
    abstract fun getItemIds(): List<Long>

    /** Creates the page of the id [position]. */
    abstract fun createFragment(position: Long): Fragment

    /** Title of the page of the id [position]. */
    abstract fun getPageTitle(position: Long): CharSequence

    override fun getCount(): Int = getItemIds().size

    override fun getItem(position: Int): Fragment = createFragment(getItemIds()[position])

    override fun getPageTitle(position: Int): CharSequence = getPageTitle(getItemIds()[position])
}
