package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class RouteInterpolationStepPreference(
        @StringRes title: Int,
        @StringRes summary: Int) :
        StringPreference(
                title = title,
                summary = summary,
                key = "KEY_I_ROUTE_INTERPOLATION_STEP",
                defValue = "100") {

    /**
     * Distance-formatted input with minimum 1 and max limit 100; the default "100" sits on that
     * limit.
     */
    override fun configure(preference: EditTextPreference) {
        preference.setValueFormat(ValueFormatters.createDistanceFormat())
        preference.setMinValue(1.0)
        preference.setMaxLimit(100.0)
    }

}
