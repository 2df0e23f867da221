/*
 * A text setting for the hold map center timeout, with default "5" and a minimum of 5.0.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class HoldCenterTimeoutPreference internal constructor(titleResId: Int, summaryResId: Int) : EditTextSetting(titleResId, summaryResId, "KEY_S_HOLD_MAP_CENTER_TIMEOUT", "5") {

    override fun setupPreference(setting: EditTextPreference) {
        // The unit comes from the shared time formatter, and the cast throws if getUnit returns
        // anything but a Units.Entry.
        setting.setUnit(DisplayFormatter.timeFormat.getUnit() as Units.Entry)
        setting.setMinValue(5.0)
    }
}
