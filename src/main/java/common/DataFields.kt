package common

import com.dradenia.locus.core.R

/**
 * Values of the current location a dashboard field can show, by the field id the dashboards use
 * (1215 is the count of points, the others follow the GPS fields).
 */
object DataFields {

    /** A value a field shows: its dashboard [id] and the [label] text resource. */
    class Field(val id: Int, val label: Int)

    // ids of the GPS fields of the dashboards (the GPS screen shows the altitude as 1003)
    val altitude = Field(1003, R.string.altitude)
    val accuracyHor = Field(1004, R.string.accuracy)
    val accuracyVer = Field(1009, R.string.accuracy_vertical)
    val count = Field(1215, R.string.points_count)

    /** The field with [id], `null` if it is none of these. */
    fun find(id: Int): Field? = listOf(altitude, accuracyHor, accuracyVer, count).firstOrNull { it.id == id }
}
