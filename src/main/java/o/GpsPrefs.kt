package o

import com.dradenia.locus.settings.dialogs.PrefGpsAutoOff

/**
 * Settings of the built-in GNSS tracker (the GPS auto-off setting and the keys of the GPS
 * wake-lock switch).
 */
object GpsPrefs {

    /** A stored on/off setting. */
    class BoolPref(private val key: String, private val defaultValue: Boolean) {
        fun get(): Boolean = AppSettings.get(key, defaultValue)
    }

    /** These settings, as the tracker reaches them. */
    val prefs: GpsPrefs
        get() = this

    /** The tracker holds a wake lock while it runs. */
    val wakeLockEnabled = BoolPref("KEY_B_TEST_GPS_WAKE_LOCK", true)

    /** The search/sleep cycle: the GPS auto-off setting, as stored now. */
    val locationSettings: PrefGpsAutoOff
        get() = PrefGpsAutoOff()
}
