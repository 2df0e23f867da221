/*
 * Fills the add-menu entry for entering a WMS address by hand.
 */
package o

import com.dradenia.locus.core.R

internal object ServiceQueueAction : Function1<ListItem, Unit> {

    override fun invoke(e: ListItem) {
        e.setTitle(R.string.add_wms_manually)
        e.setIcon(R.drawable.ic_wms)
    }
}
