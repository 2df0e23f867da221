package o

import com.dradenia.locus.core.R

/**
 * The types of data export the app offers: points and tracks written to GPX and KML files.
 */
object ExportDefinitions {

    private val all: List<ExportDefinition> by lazy {
        listOf(
            ExportDefinition(1, "gpx", "GPX", ExportDefinition.Type.LOCAL_FILE, R.drawable.ic_export, "gpx"),
            ExportDefinition(2, "kml", "KML", ExportDefinition.Type.LOCAL_FILE, R.drawable.ic_export, "kml")
        )
    }

    /** All types, grouped by their kind. */
    fun formats(): List<ExportDefinition> = all

    /** Type of [id], null if none has it. */
    fun getById(id: Int): ExportDefinition? = all.firstOrNull { it.id == id }

    /** Type of [key], null if none has it. */
    fun getByKey(key: String?): ExportDefinition? = all.firstOrNull { it.key() == key }
}
