package common

import o.AppSettings
import o.ProfileRecord
import org.json.JSONException
import org.json.JSONObject

/**
 * A stored filter of points: its [name] in the lists and the text a point's name must contain
 * ([byName], any case; an empty text lets every point pass).
 */
open class PointsFilter(name: String, byName: String) {

    /** Name of the filter in the lists (its JVM setter is setTitle). */
    @set:JvmName("setTitle")
    var name: String = name

    /** Text a point's name must contain. */
    var byName: String = byName

    /**
     * The filter of the folder [folderId] as its setting keeps it ("KEY_S_POINTS_FILTER_<id>"),
     * an empty one when none is stored.
     */
    constructor(folderId: Long) : this("", "") {
        parseFilter(AppSettings.getString(folderKey(folderId), ""))
    }

    /** The criteria of the filter, all but its name. */
    var filter: Criteria
        get() = Criteria(toJson().apply { remove("name") })
        set(value) = readCriteria(value.json)

    /** Reads the criteria from [text], as [Criteria.serialize] wrote them; an empty text changes nothing. */
    fun parseFilter(text: String) {
        if (text.isBlank()) return
        try {
            readCriteria(JSONObject(text))
        } catch (e: JSONException) {
            app.Logger4.e(e, "PointsFilter", "parseFilter($text)")
        }
    }

    /** True if [point] passes the filter. */
    open fun matches(point: ProfileRecord): Boolean = point.name.contains(byName, ignoreCase = true)

    /** The filter as stored. */
    open fun toJson(): JSONObject = JSONObject().put("name", name).put("byName", byName)

    /** Takes the criteria of [json]. */
    protected open fun readCriteria(json: JSONObject) {
        byName = json.optString("byName")
    }

    /** Criteria of a filter, [json] as stored. */
    class Criteria(val json: JSONObject) {

        /** The criteria as text. */
        fun serialize(): String = json.toString()
    }

    companion object {

        /** Filter stored as [json]. */
        fun fromJson(json: JSONObject): PointsFilter = PointsFilter(json.optString("name"), json.optString("byName"))

        /** Setting that keeps the filter of the folder [folderId]. */
        fun folderKey(folderId: Long): String = "KEY_S_POINTS_FILTER_$folderId"
    }
}
