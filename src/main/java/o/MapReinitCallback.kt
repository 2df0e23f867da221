/*
 * Click handler for the choose-source dialog. It reloads the map file at path, binds it to the
 * clicked provider's id when it is a MapFileBase, resets the map state and closes the dialog. A
 * file that fails to load is logged and reported, and the dialog closes with nothing changed.
 */
package o

import java.io.File
import kotlin.jvm.internal.Ref
import app.Logger4
import o.MapFileBase as ProviderMapSource

class MapReinitCallback internal constructor(
    private val path: String,
    private val dialogRef: Ref.ObjectRef<AppDialog>
) : ItemListAdapter.Callback {

    override fun onItemClick(adapter: ItemListAdapter, item: ListItem, position: Int) {
        val map: MapSource? = MapManager.loadMap(File(path))
        if (map == null) {
            val info = LogCategory.default
            if (info.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info, null), "reinitializeMap($path), unable to load a map")
            }
            Notifier.reportError(-1, "", Exception())
            dialogRef.element?.dismiss()
            return
        }
        // Item data must be a MapProvider; the cast throws otherwise.
        val provider = item.getData()!! as MapProvider
        if (map is ProviderMapSource) {
            map.setProviderId(provider.getId())
        }
        MapController.resetMapState()
        MapController.resetMapState()
        dialogRef.element?.dismiss()
    }
}
