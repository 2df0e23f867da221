/*
 * Sets a list row's title to external maps and its icon to ic_other_files_add.
 */
package o

import com.dradenia.locus.core.R

internal object ExternalMapsAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.external_maps)
        i.setIconRes(R.drawable.ic_other_files_add)
    }
}
