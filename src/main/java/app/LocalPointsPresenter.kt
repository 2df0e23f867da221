package app

import o.DatabaseProvider
import o.Location2
import o.SearchPresenter
import o.Waypoint

/**
 * Presenter of the local points search: finds points of the points database by name, nearest to
 * the search location first. Each result is the point's place, with the point ID as its source.
 */
class LocalPointsPresenter : SearchPresenter() {

    /**
     * Searches points whose name starts with [query] (contains it, with [fullText]), in the folder
     * [folderId] or in all folders (-3, the chooser's row), and shows them sorted by their
     * distance from [location].
     */
    fun search(query: String, fullText: Boolean, location: Location2, folderId: Long) {
        val view = screen ?: return
        view.showSearchingState()
        val results = find(query.trim(), fullText, folderId)
        results.sortBy { it.location!!.distanceTo(location) }
        showingResults = view.showResults(results)
    }

    private fun find(query: String, fullText: Boolean, folderId: Long): MutableList<Waypoint> {
        val db = DatabaseProvider.getDatabase()
        val pattern = (if (fullText) "%" else "") + query + "%"
        var sql = "SELECT _id, name, latitude, longitude FROM waypoints WHERE name LIKE ?"
        val args = arrayListOf(pattern)
        if (folderId != -3L) {
            sql += " AND parent_id = ?"
            args.add(folderId.toString())
        }
        val list = ArrayList<Waypoint>()
        db.rawQuery(sql, args.toTypedArray()).use {
            while (it.moveToNext()) {
                val waypoint = Waypoint(it.getString(1) ?: "",
                    Location2(it.getDouble(2), it.getDouble(3)), 0f)
                waypoint.source = it.getLong(0)
                list.add(waypoint)
            }
        }
        return list
    }
}
