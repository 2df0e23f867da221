package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class QuickMapSwitchPreference(
    title: Int, summary: Int, value: String,
    key: String = KEY_OFFLINE_MAPS
) : EditPreference(
    title, summary, key, value
) {

    /**
     * The input is an integer count from 0 to 20, and zero is allowed (unlike the simplification
     * zoom minimum of 1).
     */
    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputMode.INTEGER
        pref.minValue = 0.0
        pref.maxValue = 20.0
    }

    /** Number of maps the quick switch offers (the stored count, 0 to 20). */
    fun count(): Int = resolveFloat().toInt().coerceIn(0, 20)

    companion object {
        /** Number of offline maps in the quick switch. */
        const val KEY_OFFLINE_MAPS = "KEY_I_QUICK_MAP_SWITCH_NUM_OF_OFFLINE_MAPS"

        /** Number of online maps in the quick switch. */
        const val KEY_ONLINE_MAPS = "KEY_I_QUICK_MAP_SWITCH_NUM_OF_ONLINE_MAPS"
    }
}
