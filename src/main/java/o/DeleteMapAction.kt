/*
 * Deletes the files of the map found at path and can reset the map state. It clears the current
 * map when that map's path matches exactly, then shows done and posts a Removed event. An
 * unrecognised path does nothing.
 */
package o

import org.greenrobot.eventbus.EventBus
import java.io.File
import o.MapFileBase as StorableMap

/**
 * Deletes the map at [path] (the action of the map list's delete, run by [ProgressRunner]).
 */
internal class DeleteMapAction(
    private val path: String,
    private val clearMapState: Boolean
) : () -> Unit {

    override fun invoke() {
        val map: MapSource? = MapManager.findMap(File(path), false)
        if (map != null) {
            map.deleteFiles()
            if (clearMapState) {
                MapController.resetMapState()
            }
            if (MapContent.current().getMapPath().equals(path, false)) {
                MapContent.current().clearMap()
            }
            Notifier.showDone()
            EventBus.getDefault().post(MapEvents.Removed(map as StorableMap))
        }
    }
}
