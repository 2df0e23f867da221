package o

import java.io.File

/**
 * Questions about the point shown in the point screen ([WaypointActivity]).
 */
object WaypointUtils {

    /** The point is a geocache (it has geocaching data). */
    @JvmStatic
    fun isGeocache(point: ProfileRecord?): Boolean = point?.gcData != null

    /** A copy of [point] with its stored values. */
    @JvmStatic
    fun copy(point: ProfileRecord): ProfileRecord = point.copyProfile()

    /**
     * The point can't be stored in the database by the screen (GUESS: a read-only point; the
     * screen then only tells that it is not stored).
     */
    @JvmStatic
    fun isStored(point: ProfileRecord?): Boolean = point != null && point.isReadOnly

    /** The point stands in for another point (its parent), into which it is merged once saved. */
    @JvmStatic
    fun isPlaceholder(point: ProfileRecord?): Boolean = point?.parent is ProfileRecord

    /** The point is a point of a track (its parent is the track). */
    @JvmStatic
    fun isTrackPoint(point: ProfileRecord?): Boolean = point?.parent is Track

    /** The point belongs to a stored track. */
    @JvmStatic
    fun hasTrack(point: ProfileRecord?): Boolean = point?.catalog != null

    /** The point may not be changed (read-only). */
    @JvmStatic
    fun isRestricted(point: ProfileRecord?): Boolean = point?.isReadOnly == true

    /** The point is stored (not a temporary point without an id). */
    @JvmStatic
    fun isPermanent(point: ProfileRecord?): Boolean = point != null && !point.isTemporary()

    /** Attaches [file] to [point]; @return it was attached (the file exists) */
    @JvmStatic
    fun importFile(point: ProfileRecord?, file: File): Boolean {
        if (point == null || !file.exists()) return false
        val holder = point.getAttachments() ?: AttachmentCategoryHolder().also { point.setAttachments(it) }
        holder.add(file.absolutePath)
        return true
    }

    /**
     * Places [point] at [location]: with [copy] at a copy of it (the track keeps its own point),
     * the copy without the location's time unless [withTime].
     */
    @JvmStatic
    fun setLocation(point: ProfileRecord, location: Location2, copy: Boolean, withTime: Boolean) {
        val placed = if (copy) Location2(location) else location
        if (copy && !withTime) {
            placed.time = 0L
        }
        point.location = placed
    }

    /** A point attached to a track or a route as one of its waypoints. */
    fun isTrackOrRoute(point: ProfileRecord?): Boolean = point?.isTrackWaypoint() == true

    /** A place of a points-of-interest database: it keeps its tags as JSON in parameter 13. */
    fun isPoi(point: ProfileRecord?): Boolean = !point?.getParameter(13).isNullOrEmpty()

    /** Icon name of [point] (parameter 33), else the icon of its folder [folderId], else "". */
    fun getIconName(point: ProfileRecord, folderId: Long): String =
        point.getParameter(33)?.takeIf { it.isNotEmpty() }
            ?: DataManager.getInstance().getFolderById(folderId)?.icon ?: ""

    /** [point] as an item of a map layer. */
    fun toMapPoint(point: ProfileRecord): Track = Track(point.name, TrackPoint(point.location))
}
