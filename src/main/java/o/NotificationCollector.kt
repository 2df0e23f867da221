/*
 * Backs a notification setting made of an on/off flag plus sound and vibration options, with the
 * options object supplied by each subclass. load reads the flag under the collector key, falling
 * back to the constructor default, and then builds the options object from the same preferences.
 * save writes both back, so load must run first because soundSettings is lateinit. getSummary
 * joins a sound part and a vibration part, but only while the flag is on.
 */
package o

import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.ASoundVibrateNotifyDialog
import o.AppSettings as LPRef

abstract class NotificationCollector(titleRes: Int, descRes: Int, key: String, private val defaultValue: Boolean) : Collector(titleRes, descRes, key) {

    lateinit var soundSettings: SoundSettings
        private set
    /**
     * Backing field that load writes directly, so loading does not call notifyChanged the way the
     * enabled setter does.
     */
    private var enabledValue: Boolean = false

    // setting the value from outside also notifies about the change
    var enabled: Boolean
        get() = enabledValue
        set(value) {
            enabledValue = value
            notifyChanged(Unit, true, true)
        }

    protected abstract fun createDialog(): ASoundVibrateNotifyDialog<*>?

    protected abstract fun createHelperSettings(settingsEx: LPRef): SoundSettings

    override fun load(ref: LPRef) {
        enabledValue = ref.getBoolean(key, defaultValue)
        soundSettings = createHelperSettings(ref)
    }

    public override fun save(ref: LPRef) {
        ref.putBoolean(key, enabledValue)
        soundSettings.saveTo(ref)
    }

    override fun createDialog(act: ActivityBase): DialogFragment? {
        return createDialog()
    }

    override fun getSummary(): CharSequence {
        val ss = StringBuilder()
        if (enabled) {
            if (soundSettings.soundSource == 3) {
                // text to speech
                ss.append(ResourceUtils.getString(R.string.text_to_speech))
            } else if (soundSettings.hasSound()) {
                // sound
                ss.append(ResourceUtils.getString(R.string.notify_enabled_sound))
            }
            if (soundSettings.hasVibration()) {
                // vibrate
                if (ss.isNotEmpty()) ss.append(", ")
                ss.append(ResourceUtils.getString(R.string.notify_enabled_vibrate))
            }
        }
        // The result is empty when the flag is off or when neither sound nor vibration is set.
        return ss
    }

}
