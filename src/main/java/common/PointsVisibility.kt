package common

import o.SpinnerItem
import o.TrackIdList
import o.WaypointDatabase

/**
 * Shows or hides single points of a folder on the map: the folder's visible points
 * ([WaypointDatabase.folderStates]); the folder's row ([folder], if given) gets its new visibility.
 */
object PointsVisibility {

    fun showPoint(db: WaypointDatabase<*>, pointId: Long, folderId: Long, folder: SpinnerItem?) {
        val ids = TrackIdList()
        ids.addAll(db.folderStates.getFolderState(folderId))
        if (!ids.contains(pointId)) ids.add(pointId)
        update(db, folderId, folder, ids)
    }

    fun hidePoint(db: WaypointDatabase<*>, pointId: Long, folderId: Long, folder: SpinnerItem?) {
        val ids = TrackIdList()
        ids.addAll(db.folderStates.getFolderState(folderId).filter { it != pointId })
        update(db, folderId, folder, ids)
    }

    private fun update(db: WaypointDatabase<*>, folderId: Long, folder: SpinnerItem?, ids: TrackIdList) {
        db.folderStates.setFolderState(folderId, ids)
        folder?.visibility = WaypointDatabase.Category.fromCode(db.getCounts(folderId))
    }
}
