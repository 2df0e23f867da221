package o

/**
 * EPSG codes of the coordinate systems named in capabilities documents ("EPSG:3857",
 * "urn:ogc:def:crs:EPSG::3857", "http://www.opengis.net/def/crs/EPSG/0/3857").
 */
object ZoneLabels {

    /** EPSG code of the system named [crs], 0 if it names none. */
    fun codeOf(crs: String?): Int {
        if (crs == null) return 0
        if (crs.trim().endsWith("CRS84")) return 4326
        val code = crs.trim().takeLastWhile { it.isDigit() }
        if (code.isEmpty()) return 0
        return code.toIntOrNull() ?: 0
    }

    /** The system of [code] gives its axes as latitude, longitude (the geographic EPSG systems). */
    fun needsSwap(code: Int): Boolean = code in 4000..4999
}
