/*
 * Sets a list row's title to the map store download text and its icon to ic_store.
 */
package o

import com.dradenia.locus.core.R

/**
 * Callback for the maps store.
 */
internal object DownloadStoreAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.download_map_store_various)
        i.setIconRes(R.drawable.ic_store)
    }
}
