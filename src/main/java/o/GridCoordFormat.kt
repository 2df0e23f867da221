package o

import java.util.Hashtable
import kotlin.math.roundToInt
import o.Geometry4.Point
import app.Logger4

object GridCoordFormat : CoordinateCodec<String>() {

    // private lazy transformer
    private val projTransformerLazy = lazy {
        // !! throws on first use if code 5179 or its WKT is missing.
        ProjTransformerFactory.getInstance().create(
            CrsHelper.sourceCrs(),
            CrsHelper.crsManager.repository!!.projDefinition(5179)!!
        )
    }
    private fun projTransformer(): ProjTransformer = projTransformerLazy.value

    // lazy table of letters for the first (x) part of the code
    private val firstCharTableLazy: Lazy<Hashtable<String, String>> = lazy {
        val table = Hashtable<String, String>()
        table["7"] = "가"
        table["8"] = "나"
        table["9"] = "다"
        table["10"] = "라"
        table["11"] = "마"
        table["12"] = "바"
        table["13"] = "사"
        table["14"] = "아"
        table
    }
    private fun firstCharTable() = firstCharTableLazy.value

    // lazy table of letters for the second (y) part of the code
    private val secondCharTableLazy: Lazy<Hashtable<String, String>> = lazy {
        val table = Hashtable<String, String>()
        table["13"] = "가"
        table["14"] = "나"
        table["15"] = "다"
        table["16"] = "라"
        table["17"] = "마"
        table["18"] = "바"
        table["19"] = "사"
        table["20"] = "아"
        table
    }
    private fun secondCharTable() = secondCharTableLazy.value

    /**
     * Parse grid reference code into coordinates. In case the code does not consist of three parts,
     * an empty object is returned.
     * @param code grid reference code
     * @return returns coordinates based on input information
     */
    fun parse(code: String): Point {
        // check input - code has to consist of three parts separated by spaces
        val parts = code.split(" ")
        if (parts.size != 3) {
            return Point()
        }

        // create returned object
        val coor = Point()

        // unknown letters give an empty object, as for a malformed code
        if (!firstCharTable().containsValue(parts[0][0].toString()) ||
            !secondCharTable().containsValue(parts[0][1].toString())) {
            return Point()
        }

        val firstKeys = firstCharTable().keys
        for (x in firstKeys) {
            // Both letters were checked above, so one key always matches.
            if (firstCharTable()[x] == parts[0][0].toString()) {
                coor.x = x.toInt() * 100000.0
            }
        }

        val secondKeys = secondCharTable().keys
        for (x in secondKeys) {
            if (secondCharTable()[x] == parts[0][1].toString()) {
                coor.y = x.toInt() * 100000.0
            }
        }

        // Each number counts 10 m units: "바" plus 3456 gives 1200000 + 34560 = 1234560.
        coor.x += (parts[1].toInt() * 10).toDouble()
        coor.y += (parts[2].toInt() * 10).toDouble()

        projTransformer().transformPointInverse(coor)

        return coor
    }

    override fun to(wgsPoint: Point, revert: Boolean): String = format(wgsPoint, revert)

    fun format(coo: Point, humanReadable: Boolean): String {
        var result: String
        try {
            projTransformer().transformPoint(coo)
            var gridRefX = coo.x.roundToInt().toString()
            var gridRefY = coo.y.roundToInt().toString()

            // formatting data
            result = firstCharTable()[
                    gridRefX.substring(0, if (gridRefX.length == 6) 1 else 2)]!!
            // The Y letter always comes from the first two digits, so only 7-digit northings
            // 1300000–2099999 map to a letter. Any other value fails the lookup and ends in the
            // catch.
            result += secondCharTable()[gridRefY.substring(0, 2)]!!
            result += ' '
            // Keeps the next four digits, dropping the last one, so 1234567 gives "3456" (10 m
            // resolution, truncated).
            result += gridRefX.substring(if (gridRefX.length == 6) 1 else 2, if (gridRefX.length == 6) 5 else 6)
            result += ' '
            result += gridRefY.substring(2, 6)
        } catch (e: Exception) {
            // log only if warnings are enabled
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logSettings, null), "to($coo, $humanReadable)")
            }
            // Lookup misses (!!) and short strings (substring) both land here.
            result = ResourceUtils.getString(com.dradenia.locus.core.R.string.out_of_range)
        }

        return result
    }

}
