package o

import java.nio.charset.Charset

/**
 * Shapefile forms of the app's types for [ShapefileLoader]: the layer geometry type of a shape and
 * the charset a cpg file names.
 */
class ShapefileSupport private constructor() {

    /**
     * Layer geometry type of [geometry].
     * @throws IllegalArgumentException for a shape without one (a null shape)
     */
    fun convert(geometry: Geometry?): GeometryType =
        requireNotNull(geometry?.geometryType()) { "no geometry type: $geometry" }

    /** The charset named [name], null when no charset has that name. */
    fun lookup(name: String): Charset? = try {
        Charset.forName(name)
    } catch (e: Exception) {
        null
    }

    companion object {
        @JvmField
        val instance = ShapefileSupport()
    }
}
