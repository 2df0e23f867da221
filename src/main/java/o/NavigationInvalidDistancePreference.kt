/*
 * Text setting for the invalid navigation distance, defaulting to 50, shown with the current
 * distance units and rejecting values of 25 or below.
 */
package o

import androidx.preference.Preference

class NavigationInvalidDistancePreference(title: Int, summary: Int) : EditTextSettingBase(
        title,
        summary,
        "KEY_S_NAVIGATION_INVALID_DISTANCE",
        "50") {

    override fun onBind(preference: com.dradenia.android.library.core.settings.custom.EditTextPreference) {
        preference.apply {
            write(DisplayFormatter.distanceUnits())
        }
    }

    // only values above 25 are accepted
    override fun onPreferenceChange(preference: Preference, newValue: Any) = when {
        // Example: 25 is rejected, while 25.5 passes to the base handler.
        NumberParser.toFloat(newValue) > 25f -> super.onPreferenceChange(preference, newValue)
        else -> false
    }
}
