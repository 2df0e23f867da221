/*
 * Fills the choose-source list with the provider items in compact, full-width form and sends
 * clicks to MapReinitCallback for the same path and dialog.
 */
package o

import kotlin.jvm.internal.Ref

internal class ReinitDialogHandler(
    private val providers: List<ListItem>,
    private val path: String,
    private val dialogRef: Ref.ObjectRef<AppDialog>
) : (ItemListView) -> Unit {

    override fun invoke(listView: ItemListView) {
        listView.setItems(providers)
        listView.setCompactMode()
        listView.setFullWidth()
        listView.setOnItemClickListener(MapReinitCallback(path, dialogRef))
    }
}
