/*
 * Edits the walked-point guiding distance as text, defaulting to "100" and shown through the
 * small-distance unit converter.
 */
package o

import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class GuidingPointDistancePreference(
        titleId: Int,
        descId: Int
) : EditTextSettingBase(
        titleId,
        descId,
        "KEY_S_GUIDING_WALKED_POINT_DISTANCE",
        "100"
) {

    override fun configure(p: EditTextPreference) {
        p.setUnitConverter(DisplayFormatter.DISTANCE_SMALL.getUnitConverter() as Units.Converter)
    }

    /**
     * Values of 5 or less fail before the base check runs; "5" is rejected, while "6" goes on to
     * super.validate.
     */
    override fun validate(pref: Preference, newValue: Any): Boolean {
        return (NumberParser.toFloatNN(newValue) > 5
                && super.validate(pref, newValue))
    }
}
