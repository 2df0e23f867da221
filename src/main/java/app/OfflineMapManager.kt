package app

import o.AppContext
import o.BaseActivity
import o.MapDownloadConfigActivity

/**
 * Offline download of online maps.
 */
object OfflineMapManager {

    /** Open the download of online map [mapId] for the area the main map shows now. */
    @JvmStatic
    fun openProvider(activity: BaseActivity, mapId: Int) {
        MapDownloadConfigActivity.start(activity, mapId, AppContext.mapContent().getViewport().getBounds().toGeometry())
    }
}
