package o

/** Names of the file types of data export, as the type chooser lists them. */
object ExportTypeNames {

    /** Label of the file type of the extension [type] ("gpx" is "GPX"). */
    fun getLabel(type: String): String = type.uppercase(java.util.Locale.ROOT)
}
