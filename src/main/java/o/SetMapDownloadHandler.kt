/*
 * Layer picker click handler. It clears the selection state, selects the clicked map in the group,
 * sets the group centred on that map and closes the dialog. position indexes mapLayers, whose item
 * data must be a MapSource.
 */
package o

import kotlin.jvm.internal.Ref
import o.MapSourceGroup as MapLayer

class SetMapDownloadHandler internal constructor(
    private val state: MapState,
    private val mapLayers: ArrayList<ListItem>,
    private val layer: MapLayer,
    private val callback: MapController.SetMapCallback,
    private val dialogRef: Ref.ObjectRef<AppDialog>
) : ItemListAdapter.Callback {

    override fun onItemClick(adapter: ItemListAdapter, item: ListItem, position: Int) {
        state.getSelectionState().set(false)
        val selected = mapLayers[position].getData()!! as MapSource
        layer.selectMap(selected)
        MapController.setMapFinalBasic(state, layer, selected.getCenter(), callback)
        dialogRef.element?.dismiss()
    }
}
