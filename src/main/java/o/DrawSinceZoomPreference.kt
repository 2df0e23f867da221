/*
 * Defines a text setting stored under a fixed key, whose editor accepts integers of zero or more.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class DrawSinceZoomPreference internal constructor(titleResId: Int, summaryResId: Int, defaultValue: String) : EditTextSetting(titleResId, summaryResId, "KEY_I_MAP_ITEMS_LABELS_DRAW_SINCE_ZOOM2", defaultValue) {

    /**
     * Sets up the editor with integer input mode and a lower bound of 0.0.
     */
    override fun setupPreference(setting: EditTextPreference) {
        setting.setValueType(EditTextPreference.InputMode.INTEGER)
        setting.setMinValue(0.0)
    }
}
