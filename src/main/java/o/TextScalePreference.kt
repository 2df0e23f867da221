package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.locus.settings.custom.SliderPreference

class TextScalePreference(keyId: Int,
                          descriptionId: Int) : IntPreferenceBase(keyId, descriptionId, "KEY_I_MAP_ITEMS_TEXT_SCALE", 100) {

    /**
     * Formats a slider value as a percent label, e.g. 120 becomes "120 %".
     */
    private val PercentLabel: (value: Int) -> String
        get() = { "$it %" }

    /**
     * Create preference that this item represents.
     * @param activity Activity to be used.
     * @param parent Parent group
     * @return created preference
     */
    override fun createPreference(activity: AppActivity, parent: PreferenceGroup): Preference {
        val preference = SliderPreference(activity)
        val p:Preference = preference;
        setupPreference(p, parent)
        // the view isn't persistent (setupPreference): the slider opens on the stored value
        preference.setValue(resolveValue())
        // Slider offers 50 to 300 in steps of 10, so 26 values, including the default 100.
        preference.setValues(IntRange(50, 300).step(10).toList().toList())
        preference.setValueLabelFormatter(PercentLabel)
        preference.setTextSize(14f)
        preference.setOnPreferenceChangeListener(this)

        return p
    }
}
