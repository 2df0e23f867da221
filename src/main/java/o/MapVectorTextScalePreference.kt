/*
 * Stores the vector map text scale as an integer percent, default 100. It is edited with a slider
 * limited to fixed steps, and attaching refreshes NotifyManager.
 */
package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.locus.settings.custom.SliderPreference
import o.LocalThemeManager as NotifyManager

class MapVectorTextScalePreference(
        titleId: Int,
        descId: Int
) : IntSettingBase(
        titleId,
        descId,
        "KEY_I_MAP_VECTOR_TEXT_SCALE",
        100
) {

    override fun createPreference(
            ctx: SettingsActivity,
            parent: PreferenceGroup
    ): Preference {
        val res = SliderPreference(ctx)
        initPreference(res, parent)
        // the view isn't persistent (initPreference): the slider opens on the stored value
        res.setValue(resolveValue())
        // Steps run 50, 75, … up to 500 inclusive, giving 19 choices; the default 100 is the
        // third.
        res.setValues((50..500 step 25).toList().toIntArray())
        // Labels each step with a percent sign, e.g. "125 %".
        res.setValueFormatter(PERCENT_FORMATTER)
        res.setOnPreferenceChangeListener(this)
        return res
    }

    override fun onAttached() {
        NotifyManager.refresh(true)
    }
}
