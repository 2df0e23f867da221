package o

import java.io.File

/**
 * A source of height offsets over an area (a geoid grid, [HeightGridFile]), read from [file]:
 * [validate] loads it, after which [getHeight] gives the offset at a place.
 */
interface HeightSource {

    /** File the heights are read from. */
    val file: File

    /** Text of the whole [file], "" when it can't be read. */
    fun readContent(): String

    /** Loads the source; the result tells if it is usable ([isReady]) or why not. */
    fun validate(): ErrorResult

    /** True when the source is loaded and [getHeight] gives values. */
    fun isReady(): Boolean

    /** Height offset (m) at [lon], [lat] (degrees), NaN outside the area or when not loaded. */
    fun getHeight(lon: Double, lat: Double): Double

    /** Forgets the loaded data; [validate] loads it again. */
    fun reset()
}
