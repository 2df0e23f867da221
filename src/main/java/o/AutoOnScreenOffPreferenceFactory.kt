package o

import app.BooleanPreference
import com.dradenia.locus.core.R

/**
 * Preference related to auto screen lock during screen off.
 */
val autoOnScreenOffPref = {

    BooleanPreference(
            title = R.string.pref_screen_lock_auto_on_screen_off,
            summary = R.string.pref_screen_lock_auto_on_screen_off_desc,
            key = "KEY_B_SCREEN_LOCK_AUTO_ON_SCREEN_OFF",
            defValue = false)

}
