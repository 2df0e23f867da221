package common

/**
 * File formats the file browser offers and the check of a file name against them.
 */
object FileFilters {

    /** Formats the data import reads (as `app.ImportUtils` lists them). */
    @JvmField
    val IMPORT_FORMATS = arrayOf("kml", "kmz", "gpx", "zip", "csv", "shp", "geojson", "json")

    /** Further formats offered to the import. */
    @JvmField
    val IMPORT_FORMATS_EXTRA = arrayOf("tcx", "fit", "loc", "ov2", "dxf", "gpi", "xml")

    /**
     * True when [fileName] ends with one of [formats] (extensions with or without their dot, of
     * any case); any name passes when [formats] is null or empty.
     */
    @JvmStatic
    fun isSupported(fileName: String?, formats: Array<String>?): Boolean {
        if (formats.isNullOrEmpty()) {
            return true
        }
        val name = fileName?.lowercase() ?: return false
        return formats.any { name.endsWith("." + it.lowercase().removePrefix(".")) }
    }
}
