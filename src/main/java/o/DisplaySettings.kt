package o

/**
 * Display settings of the map screen as the day/night check reads them: the map's colour mode
 * (keys of the map colour-mode dialog).
 */
class DisplaySettings {

    /**
     * The day/night state is checked only while the map's night colours are on in automatic
     * mode (colour mode on, mode 1 night, "automatic" ticked).
     */
    fun dayNightCheckEnabled(): Boolean =
        AppSettings.get("KEY_B_MAP_COLOR_MODE_ON", false)
                && AppSettings.get("KEY_I_MAP_COLOR_MODE", 1) == 1
                && AppSettings.get("KEY_B_MAP_NIGHT_MODE_AUTO", false)

    /** Where the current display settings are read from. */
    class Store {
        /** The current settings (read from the stored values at each call). */
        fun value(): Any = DisplaySettings()
    }

    companion object {
        private val store = Store()

        /** Store of the display settings. */
        fun store(): Store = store
    }
}
