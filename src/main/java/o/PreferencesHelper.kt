package o

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** Access to the app's stored settings (the default preferences, where [AppSettings] keeps its values). */
object PreferencesHelper {

    /** The app's settings storage. */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
}
