/*
 * Sets a list row's title to the manual WMS text and its icon to ic_add.
 */
package o

import com.dradenia.locus.core.R

/**
 * Callback for WMS.
 */
internal object AddWmsAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.add_wms_manually)
        i.setIconRes(R.drawable.ic_add)
    }
}
