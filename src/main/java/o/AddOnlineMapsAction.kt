package o

import com.dradenia.locus.core.R

/**
 * Callback for adding new online maps.
 */
internal object AddOnlineMapsAction : (ListItem) -> Unit {
    /**
     * Sets the title and store icon for the row with id 10.
     */
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.add_new_online_maps)
        i.setIconRes(R.drawable.ic_store)
    }
}
