package common

import androidx.fragment.app.DialogFragment
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.ASoundVibrateNotifyDialog
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import o.SoundSettings

/**
 * Setting of one sound/vibrate notification: its on/off flag stored under [key] and its sound and
 * vibration ([SoundSettings]); its dialog is made by [createDialog].
 */
abstract class NotifyPref(titleRes: Int, descRes: Int, key: String,
                          private val defaultEnabled: Boolean) : BasePreference(titleRes, descRes, key) {

    private var enabled = defaultEnabled

    private var helperSettings: SoundSettings? = null

    /** The notification is on. */
    fun isEnabled(): Boolean = enabled

    /** Sets the on/off flag (stored with the other values). */
    fun setEnabledValue(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Sound and vibration of this notification. */
    fun getHelperSettings(): SoundSettings =
        helperSettings ?: createHelperSettings(AppSettings).also { helperSettings = it }

    /** Sound and vibration read from [settingsEx]. */
    protected abstract fun createHelperSettings(settingsEx: AppSettings): SoundSettings

    /** Dialog of this notification. */
    abstract fun createDialog(): ASoundVibrateNotifyDialog<*>?

    override fun createDialog(act: ActivityBase): DialogFragment? = createDialog()

    override fun loadSettings(settingsEx: AppSettings) {
        loadSettings(settingsEx, settingsEx[key, defaultEnabled])
    }

    /** Reads the values, [enabled] being the stored on/off flag. */
    protected open fun loadSettings(settingsEx: AppSettings, enabled: Boolean) {
        this.enabled = enabled
        helperSettings = createHelperSettings(settingsEx)
    }

    override fun saveSettings(settingsEx: AppSettings) {
        storeSettings(settingsEx)
    }

    /** Writes the values. */
    protected open fun storeSettings(settingsEx: AppSettings) {
        settingsEx.put(key, enabled)
        getHelperSettings().saveTo(settingsEx)
    }
}
