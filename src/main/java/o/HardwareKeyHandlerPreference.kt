/*
 * A text setting with a key and default from the caller; every change makes the hardware key
 * handler reload its settings.
 */
package o

class HardwareKeyHandlerPreference internal constructor(titleResId: Int, summaryResId: Int, key: String, defaultValue: String) : EditTextSetting(titleResId, summaryResId, key, defaultValue) {

    override fun onSettingChanged() {
        HardwareKeyHandler.reloadSettings()
    }
}
