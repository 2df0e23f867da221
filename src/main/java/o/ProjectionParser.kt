package o

/** Reads the projection a shapefile's prj file holds (a WKT). */
object ProjectionParser {

    /** Name of the coordinate system [wkt] defines (`PROJCS["name", ...`), null when it names none. */
    @JvmStatic
    fun parse(wkt: String): String? = Regex("^\\s*[A-Z_]+\\[\\s*\"([^\"]*)\"").find(wkt)?.groupValues?.get(1)
}
