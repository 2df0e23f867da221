/*
 * A text setting for the map movement step of hardware keys, stored as a pixel value with default
 * "10".
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class HardwareMovementStepPreference internal constructor(titleResId: Int, summaryResId: Int) : EditTextSetting(titleResId, summaryResId, "KEY_S_HARDWARE_MAP_MOVEMENT_STEP", "10") {

    /**
     * The step can be at least 1.0, and the editor changes it in steps of 5.0.
     */
    override fun setupPreference(setting: EditTextPreference) {
        setting.setValueType(EditTextPreference.InputMode.PIXELS)
        setting.setMinValue(1.0)
        setting.setStepSize(5.0)
    }
}
