package app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Adapter with a single page, used when the file can't be read with the
 * selected encoding.
 */
class ImportTabAdapter(fm: FragmentManager) : PagerTabAdapter(fm) {

    /**
     * Only id 0 exists, so lookups of the basic tab by id 1 find nothing here.
     */
    override fun itemIds(): MutableList<Long> {
        val ids = ArrayList<Long>()
        ids.add(0L)
        return ids
    }

    override fun title(id: Long): CharSequence? {
        return ""
    }

    override fun createFragment(id: Long): Fragment? {
        // A new page is created on each call and holds no state.
        return o.EncodingFragment()
    }
}
