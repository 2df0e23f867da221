package app

import o.FolderRegistry
import o.Location2
import o.SearchPresenter
import o.Waypoint

/**
 * Presenter of the local tracks search: finds tracks of the tracks database by name, nearest to
 * the search location first. Each result is the track's start, with the track ID as its source.
 */
class LocalTracksPresenter : SearchPresenter() {

    /**
     * Searches tracks whose name starts with [query] (contains it, with [fullText]), in the folder
     * [folderId] or in all folders (-3, the chooser's row), and shows them sorted by the
     * distance of their start from [location].
     */
    fun search(query: String, fullText: Boolean, location: Location2, folderId: Long) {
        val view = screen ?: return
        view.showSearchingState()
        val results = find(query.trim(), fullText, folderId)
        results.sortBy { it.location!!.distanceTo(location) }
        showingResults = view.showResults(results)
    }

    private fun find(query: String, fullText: Boolean, folderId: Long): MutableList<Waypoint> {
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        val pattern = (if (fullText) "%" else "") + query + "%"
        var sql = "SELECT t._id, t.name," +
                " (SELECT latitude FROM locations WHERE parent_id = t._id ORDER BY _id LIMIT 1)," +
                " (SELECT longitude FROM locations WHERE parent_id = t._id ORDER BY _id LIMIT 1)" +
                " FROM tracks t WHERE t.name LIKE ?"
        val args = arrayListOf(pattern)
        if (folderId != -3L) {
            sql += " AND t.parent_id = ?"
            args.add(folderId.toString())
        }
        val list = ArrayList<Waypoint>()
        db.rawQuery(sql, args.toTypedArray()).use {
            while (it.moveToNext()) {
                // a track without points has no place to show
                if (it.isNull(2) || it.isNull(3)) continue
                val waypoint = Waypoint(it.getString(1) ?: "",
                    Location2(it.getDouble(2), it.getDouble(3)), 0f)
                waypoint.source = it.getLong(0)
                list.add(waypoint)
            }
        }
        return list
    }
}
