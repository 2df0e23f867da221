/*
 * Fills the add-menu entry for entering a WMTS address by hand.
 */
package o

import com.dradenia.locus.core.R

internal object ServiceTagAction : Function1<ListItem, Unit> {

    override fun invoke(e: ListItem) {
        e.setTitle(R.string.add_wmts_manually)
        e.setIcon(R.drawable.ic_wmts)
    }
}
