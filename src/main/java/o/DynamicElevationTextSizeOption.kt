/*
 * String setting for the dynamic elevation text size, defaulting to "14.0"; when bound, the edit
 * preference shows a pixel unit, and each change refreshes map styles.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class DynamicElevationTextSizeOption(
    @StringRes title: Int,
    @StringRes summary: Int
) : StringSetting(
    titleRes = title,
    descRes = summary,
    key = "KEY_S_DYNAMIC_ELEVATION_TEXT_SIZE",
    defaultValue = "14.0"
) {
    override fun onBind(p: EditTextPreference) {
        p.setUnit(EditTextPreference.UnitType.PIXELS)
    }

    override fun onChanged() {
        MapStyles.refresh()
    }
}
