package o

import kotlin.math.floor

/**
 * **Korean national point number**: the UTM-K grid (GRS80, scale 0.9996, true origin 38°N
 * 127.5°E, false origin 2 000 km N, 1 000 km E), written as the 100 km square's two Hangul
 * letters and the 10 m easting and northing in it ("다사 3891 1623").
 */
object KoreanPointFormatter {

    /** This formatter, for callers that reach it through a field. */
    @JvmField
    val formatter: KoreanPointFormatter = this

    private val grid = GridProjection.Grid(GridProjection.GRS80, 0.9996, 38.0, 127.5, 1000000.0, 2000000.0)

    /** Letters of the 100 km columns from 700 km east and of the rows from 1 300 km north. */
    private const val LETTERS = "가나다라마바사아"

    /**
     * Point number of the WGS84 [point] (first = longitude, second = latitude); empty outside the
     * grid. [htmlBreaks] puts an HTML line break after the letters.
     */
    fun format(point: Geometry.Point, htmlBreaks: Boolean): String {
        // GRS80 and WGS84 differ by less than a millimetre: no datum shift
        val en = GridProjection.toGrid(point.second, point.first, grid)
        val column = floor(en[0] / 100000).toInt() - 7
        val row = floor(en[1] / 100000).toInt() - 13
        if (column < 0 || column > 6 || row < 0 || row > 7) return ""

        val sb = StringBuilder()
        sb.append(LETTERS[column]).append(LETTERS[row])
        sb.append(if (htmlBreaks) "<br />" else " ")
        sb.append(StringHelper.pad((floor(en[0] % 100000 / 10)).toInt().toString(), 4))
        sb.append(" ")
        sb.append(StringHelper.pad((floor(en[1] % 100000 / 10)).toInt().toString(), 4))
        return sb.toString()
    }
}
