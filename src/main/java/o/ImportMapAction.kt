/*
 * Sets a list row's title to import map and its icon to ic_map_download.
 */
package o

import com.dradenia.locus.core.R

internal object ImportMapAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.import_map)
        i.setIconRes(R.drawable.ic_map_download)
    }
}
