package o

/**
 * Events the app posts on the event bus about measured values and chosen filters.
 */
object MapEventBuilder {

    /** The air pressure was measured: [pressure] in hPa. */
    open class PressureEvent(val pressure: Double)

    /** The points filter [filter] was chosen in the filters list. */
    class FilterEvent(val filter: PointFilter)

    /** The points of the folder [folderId] were changed in the points database. */
    class FolderChanged(val folderId: Long)

    /** Points shown in the lists were changed (their values, not which points there are). */
    class PointsChanged

    /** The user confirmed the online [map] in its details dialog, for the [action] it was shown for (1 or 2). */
    class Event(val map: OnlineMapProvider, val action: Int)
}
