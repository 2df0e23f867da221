package o

/**
 * Questions the map popup of a point asks about it.
 */
object PointHelper {

    /** @return `true` when [point] holds a description that is not empty */
    @JvmStatic
    fun hasDescription(point: RecordBase): Boolean = RecordInfo.hasDescription(point)

    /** @return `true` when [point] carries geocaching data */
    @JvmStatic
    fun hasGeocacheData(point: ProfileRecord): Boolean = point.gcData != null
}
