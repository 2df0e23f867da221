package app

import java.nio.charset.Charset

/**
 * Helpers of layer schemes.
 */
object SchemeUtils {

    /**
     * Makes a layer just created from a source ready: when its scheme has a geometry column but no
     * geometry type, points are assumed, and the first attribute becomes its label when no
     * primary attribute is set.
     */
    fun prepare(layer: LayerDb) {
        val scheme = layer.getScheme() ?: return
        if (scheme.getGeometryType() == null && scheme.getCurrentIndex() >= 0) {
            scheme.addGeometry(scheme.getCurrentName(), o.GeometryType.POINT)
        }
        layer.setDefaultAttributes()
    }

    /** The charset named [name], the platform default when the name is unknown. */
    fun getCharset(name: String?): Charset = try {
        if (name.isNullOrBlank()) Charset.defaultCharset() else Charset.forName(name)
    } catch (e: Exception) {
        Charset.defaultCharset()
    }
}
