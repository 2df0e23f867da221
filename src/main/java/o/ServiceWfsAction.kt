/*
 * Fills the add-menu entry for entering a WFS address by hand.
 */
package o

import com.dradenia.locus.core.R

internal object ServiceWfsAction : Function1<ListItem, Unit> {

    override fun invoke(e: ListItem) {
        e.setTitle(R.string.add_wfs_manually)
        e.setIcon(R.drawable.ic_wfs)
    }
}
