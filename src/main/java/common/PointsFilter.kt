package common

import o.ProfileRecord
import org.json.JSONObject

/**
 * A stored filter of points: its [name] in the lists and the text a point's name must contain
 * ([byName], any case; an empty text lets every point pass).
 */
class PointsFilter(private val name: String, val byName: String) {

    fun getName(): String = name

    /** True if [point] passes the filter. */
    fun matches(point: ProfileRecord): Boolean = point.name.contains(byName, ignoreCase = true)

    /** The filter as stored. */
    fun toJson(): JSONObject = JSONObject().put("name", name).put("byName", byName)

    companion object {

        /** Filter stored as [json]. */
        fun fromJson(json: JSONObject): PointsFilter = PointsFilter(json.optString("name"), json.optString("byName"))
    }
}
