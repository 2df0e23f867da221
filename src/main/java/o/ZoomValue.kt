/*
 * Describes a zoom by its camera scale and, on first use, resolves it to a zoom level plus the
 * remaining scale factor relative to that level's calibration resolution. A forced level skips the
 * search; otherwise NearestItemFinder picks among the calibrations of every level from
 * MapTypes.minLevel to maxLevel. The companion builds values from a level and scale, and format
 * prints the level relative to BASE_LEVEL.
 */
package o

class ZoomValue @JvmOverloads constructor(val cameraScale : Double, private val forceLevel : Int = -1) {

    /**
     * Lazy, so MapController calibrations are queried only when level or scale is first read.
     */
    private val levelAndScale : Pair<Int, Double> by lazy { computeLevelAndScale() }

    val level : Int
        get() = levelAndScale.first

    val scale : Double
        get() = levelAndScale.second

    private fun computeLevelAndScale() : Pair<Int, Double> {
        // -1 means no forced level. Example: cameraScale 3.0 with a forced level whose resolution
        // is 1.5 gives scale 2.0.
        return if (forceLevel != -1) {
            val scale = cameraScale / MapController.calibration(forceLevel).resolution
            Pair(forceLevel, scale)
        }
        else {
            val availableLevels: MutableList<Calibration> = mutableListOf<Calibration>().also { res ->
                for (tl in MapTypes.minLevel..MapTypes.maxLevel) {
                    res += MapController.calibration(tl)
                }
            }
            NearestItemFinder.nearestScale(cameraScale, availableLevels).let { res ->
                Pair(res.first.level, res.second)
            }
        }
    }

    fun format(withScale : Boolean) : String {
        val builder = StringBuilder()
        // Example: level 12 with scale 1.5 gives "4 | 150%"; the percentage is truncated, so a
        // scale of 0.999 prints 99%.
        builder.append(level - BASE_LEVEL)

        if (withScale) {
            builder.append(" | ")
            builder.append((scale * 100).toInt())
            builder.append("%")
        }

        return builder.toString()
    }

    override fun toString() : String {
        return "ZoomValue [cameraScale: $cameraScale, level: $level, scale: $scale]"
    }

    override fun equals(other : Any?) : Boolean {
        other ?: return false
        if (this === other) return true
        if (other !is ZoomValue) return false
        // Equality uses only the constructor values, not the resolved level and scale; compareTo
        // treats NaN as equal to itself.
        if (cameraScale.compareTo(other.cameraScale) != 0) return false
        if (forceLevel != other.forceLevel) return false
        return true
    }

    override fun hashCode(): Int =
        cameraScale.hashCode() * 31 + forceLevel

    companion object {

        const val BASE_LEVEL : Int = 8

        /** Camera scale of the zoom [level]: the resolution of its calibration. */
        fun zoomToScale(level : Int) : Double = MapController.calibration(level).resolution

        fun create(level : Int, scale : Double = 1.0, forceLevel : Boolean = false) : ZoomValue {
            require(level in MapTypes.minLevel..MapTypes.maxLevel) {
                "Level value $level out of range"
            }
            // Example: resolution 2.0 with scale 1.5 gives camera scale 3.0; with forceLevel false
            // the level is found again by the nearest search.
            val newCameraScale = MapController.calibration(level).resolution * scale
            return ZoomValue(newCameraScale, if (forceLevel) level else -1)
        }

        fun ofLevel(level : Int) : ZoomValue = create(level)

        fun cameraScaleOf(level : Int) : Double {
            // The table covers levels 8 to 36 and each entry is twice the one before; any other
            // level throws.
            return when (level) {
                8 -> 0.7111112916177831
                9 -> 1.4222225832355662
                10 -> 2.8444451664711323
                11 -> 5.688890332942265
                12 -> 11.37778066588453
                13 -> 22.75556133176906
                14 -> 45.51112266353812
                15 -> 91.02224532707623
                16 -> 182.04449065415247
                17 -> 364.08898130830494
                18 -> 728.1779626166099
                19 -> 1456.3559252332198
                20 -> 2912.7118504664395
                21 -> 5825.423700932879
                22 -> 11650.847401865758
                23 -> 23301.694803731516
                24 -> 46603.38960746303
                25 -> 93206.77921492606
                26 -> 186413.55842985213
                27 -> 372827.11685970426
                28 -> 745654.2337194085
                29 -> 1491308.467438817
                30 -> 2982616.934877634
                31 -> 5965233.869755268
                32 -> 11930467.739510536
                33 -> 23860935.479021072
                34 -> 47721870.958042145
                35 -> 95443741.91608429
                36 -> 190887483.83216858
                else -> throw IndexOutOfBoundsException("Invalid level value $level")
            }
        }

        /** The zoom of [level] (a task's zoom + [BASE_LEVEL]), as [ofLevel]. */
        fun of(level : Int) : ZoomValue = ofLevel(level)
    }
}
