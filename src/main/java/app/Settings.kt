package app

import android.preference.PreferenceManager
import o.AppContext
import o.LayerScheme

/**
 * Settings of the data layers.
 */
object Settings {

    /** Coordinate system (SRID) of new layers. */
    fun getDefaultCrs(): IntSetting = IntSetting("KEY_I_PROJECT_DEFAULT_CRS", LayerScheme.DEFAULT_CRS)

    /** A whole-number setting stored in the app's default preferences. */
    class IntSetting(private val key: String, private val default: Int) {

        @Suppress("DEPRECATION")
        private val prefs
            get() = PreferenceManager.getDefaultSharedPreferences(AppContext.context)

        fun getValue(): Int = if (AppContext.isReady()) prefs.getInt(key, default) else default

        fun setValue(value: Int) {
            prefs.edit().putInt(key, value).apply()
        }
    }
}
