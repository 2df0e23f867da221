package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat

/**
 * Settings of the label at the top of the main screen.
 */
object LabelSettings {

    private val showTime: PreferenceBase<Boolean> by lazy {
        Flag("KEY_B_TOP_PANEL_LABEL_SHOW_TIME", true)
    }

    /** The label of the battery state shows the time of day too. */
    @JvmStatic
    fun showTime(): PreferenceBase<Boolean> = showTime

    /**
     * On/off setting of the label.
     */
    private class Flag(key: String, defValue: Boolean) : PreferenceBase<Boolean>(0, 0, key, defValue) {

        init {
            setCreators(Creators.defaultInstance())
        }

        override fun attachTo(creators: Creators, updateOnly: Boolean) {
            updateValue(creators.resolve(key, value), true, false)
        }

        override fun addTo(creators: Creators) {
            creators.add(key, value)
        }

        override fun createPreference(activity: BaseActivity, parent: PreferenceGroup): Preference {
            val pref = SwitchPreferenceCompat(activity)
            pref.key = key
            pref.isPersistent = false
            pref.isChecked = value
            pref.setOnPreferenceChangeListener { _, newValue -> updateValue(newValue, false, true) }
            parent.addPreference(pref)
            return pref
        }
    }
}
