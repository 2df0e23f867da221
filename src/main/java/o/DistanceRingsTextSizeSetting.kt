/*
 * Stores the distance-rings text size as a string setting defaulting to "14.0"; binding marks the
 * editor's unit as pixels, and each change refreshes map styles.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class DistanceRingsTextSizeSetting(
    @StringRes title: Int,
    @StringRes summary: Int
) : StringSetting(
    titleRes = title,
    descRes = summary,
    key = "KEY_S_DISTANCE_RINGS_TEXT_SIZE",
    defaultValue = "14.0"
) {
    override fun onBind(p: EditTextPreference) {
        p.setUnit(EditTextPreference.UnitType.PIXELS)
    }

    override fun onChanged() {
        MapStyles.refresh()
    }
}
