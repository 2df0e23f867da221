/*
 * String setting for the time rings text size, with a default of "14.0", whose editor takes input
 * in pixels.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class TimeRingsTextSizeSetting(
    @StringRes titleRes: Int,
    @StringRes descRes: Int
) : StringSetting(
    titleRes = titleRes,
    descRes = descRes,
    key = "KEY_S_TIME_RINGS_TEXT_SIZE",
    defaultValue = "14.0"
) {

    override fun onBind(preference: EditTextPreference) {
        // set pixels
        preference.sizeUnit = EditTextPreference.InputMode.PIXELS
    }

    /**
     * Reset delegates to TextSizer and does not call the base reset.
     */
    override fun reset() {
        TextSizer.timeRingsTextSizeDefault()
    }
}
