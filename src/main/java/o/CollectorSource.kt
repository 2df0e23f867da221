package o

/**
 * Setting the screen of version 4 vector map themes edits: one for the app.
 */
internal object CollectorSource {

    private val vectorTheme: MapVectorTheme by lazy { MapVectorThemeFactory() }

    /** Setting of the version 4 vector map theme. */
    fun collector(): MapVectorTheme = vectorTheme
}
