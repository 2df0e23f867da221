package o

/**
 * Settings of the built-in GNSS tracker (the keys of the GPS auto-off dialog and of the GPS
 * wake-lock switch).
 */
object GpsPrefs {

    /** A stored on/off setting. */
    class BoolPref(private val key: String, private val defaultValue: Boolean) {
        fun get(): Boolean = AppSettings.get(key, defaultValue)
    }

    /** The search/sleep cycle of the GPS (the GPS auto-off dialog). */
    object LocationSettings {

        /** The GPS may sleep between searches. */
        fun isEnabled(): Boolean = AppSettings.get("KEY_B_GPS_SLEEP_ALLOW", false)

        /** Longest search for an accurate fix, in seconds. */
        fun searchDelaySeconds(): Int =
            AppSettings.get("KEY_S_GPS_SLEEP_MAX_TIME_SEARCH", "60").trim().toIntOrNull() ?: 60

        /** Length of a sleep, in seconds. */
        fun sleepDelaySeconds(): Int =
            AppSettings.get("KEY_S_GPS_SLEEP_LENGTH", "60").trim().toIntOrNull() ?: 60

        /** The GPS searches again by itself (keep enabled). */
        fun isAutoStart(): Boolean = AppSettings.get("KEY_B_GPS_SLEEP_KEEP_ENABLED", true)

        /** Accuracy (m) a fix needs to count as accurate. */
        fun minAccuracy(): Float =
            AppSettings.get("KEY_S_GPS_SLEEP_MIN_ACCURACY", "100").trim().toFloatOrNull() ?: 100.0f
    }

    /** These settings, as the tracker reaches them. */
    val prefs: GpsPrefs
        get() = this

    /** Locations come from Google Play services when they are available. */
    val gpsEnabled = BoolPref("KEY_B_GPS_USE_PLAY_SERVICES", true)

    /** The tracker holds a wake lock while it runs. */
    val wakeLockEnabled = BoolPref("KEY_B_TEST_GPS_WAKE_LOCK", true)

    /** The search/sleep cycle. */
    val locationSettings: LocationSettings
        get() = LocationSettings
}
