/*
 * Defines a string setting under KEY_I_ROUTE_INTERPOLATION_STEP, default "100", whose editor shows
 * small-distance units and accepts 1 to 100.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class RouteInterpolationStepPreference(
        @StringRes title: Int,
        @StringRes summary: Int) :
        StringSetting(
                titleRes = title,
                descRes = summary,
                key = "KEY_I_ROUTE_INTERPOLATION_STEP",
                defaultValue = "100") {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(DisplayFormatter.DISTANCE_SMALL.getUnitConverter() as Units.Converter)
        // The default "100" sits exactly at the upper bound set below.
        preference.setMinValue(1.0)
        preference.setMaxValue(100.0)
    }

}
