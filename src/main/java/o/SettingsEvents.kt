package o

/**
 * Events of the settings, posted on the app's event bus.
 */
object SettingsEvents {

    /**
     * The setting stored under [prefKey] changed its value.
     */
    class PrefChanged(private val prefKey: String) {

        /** Key of the setting that changed. */
        fun getPrefKey(): String = prefKey
    }
}
