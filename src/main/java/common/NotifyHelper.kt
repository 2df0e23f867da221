package common

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import o.NumberParser
import o.SoundSettings

/**
 * Part of a notification dialog that edits its sound (none, beeps, ringtone) and vibration (none,
 * pattern) in [llContent]; [save] puts the edited values in [settings].
 */
class NotifyHelper(
    private val act: Activity,
    private val fragment: Fragment,
    private val llContent: LinearLayout,
    private val config: Config,
    private val settings: SoundSettings
) {

    /** Options of the helper. */
    open class Config {
        /** Request code of the ringtone picker. */
        open fun requestCode(): Int = 12301

        /** The sound and vibration fields stay usable while the notification is off. */
        open fun alwaysEnabled(): Boolean = false

        /** Extra condition for the fields to be usable (checked again by [update]). */
        open fun checkCondition(): Boolean = true
    }

    private lateinit var view: View
    private lateinit var spSound: Spinner
    private lateinit var etBeeps: EditText
    private lateinit var spVibrate: Spinner
    private lateinit var etPattern: EditText
    private var soundUri: String = settings.soundUri

    /** Adds the fields, filled with the stored values. */
    fun init() {
        view = LayoutInflater.from(act).inflate(R.layout.pref_notify_sound_vibrate, llContent, false)
        llContent.addView(view, defaultParams)
        spSound = view.findViewById(R.id.spinner_sound_source)
        etBeeps = view.findViewById(R.id.edit_text_beep_count)
        spVibrate = view.findViewById(R.id.spinner_vibrate_source)
        etPattern = view.findViewById(R.id.edit_text_vibrate_pattern)
        spSound.setSelection(settings.soundSource.coerceIn(0, 2))
        etBeeps.setText(settings.beepCount.toString())
        spVibrate.setSelection(settings.vibrateSource.coerceIn(0, 1))
        etPattern.setText(settings.vibratePattern)
        view.findViewById<Button>(R.id.button_ringtone).setOnClickListener {
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
            if (soundUri.isNotEmpty()) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(soundUri))
            }
            fragment.startActivityForResult(intent, config.requestCode())
        }
    }

    private var enabled = false

    /** Applies the state again, after a change [Config.checkCondition] reads. */
    fun update() = setEnabled(enabled)

    /** Fields usable or not (always usable with [Config.alwaysEnabled]). */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        val on = (enabled || config.alwaysEnabled()) && config.checkCondition()
        for (v in listOf(spSound, etBeeps, spVibrate, etPattern)) v.isEnabled = on
    }

    /** Beeps need a count above 0, the pattern may hold only '.', '-' and ' '. */
    fun isValid(): Boolean {
        if (spSound.selectedItemPosition == 1 && NumberParser.parseInt(etBeeps.text.toString()) <= 0) {
            etBeeps.showError()
            return false
        }
        val pattern = etPattern.text.toString()
        if (spVibrate.selectedItemPosition == 1 && (pattern.isBlank() || pattern.any { it !in ".- " })) {
            etPattern.showError()
            return false
        }
        return true
    }

    /** Puts the edited values in the settings and stores them. */
    fun save() {
        settings.update(spSound.selectedItemPosition,
            NumberParser.parseInt(etBeeps.text.toString()).coerceAtLeast(1),
            if (soundUri.isEmpty()) null else Uri.parse(soundUri),
            spVibrate.selectedItemPosition, etPattern.text.toString())
    }

    /** Ringtone picked. */
    fun handleResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val uri = data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            soundUri = uri?.toString() ?: ""
        }
    }

    /** Nothing is held beyond the dialog's views. */
    fun release() {}

    companion object {
        /** Layout of a part added to the dialog's content. */
        val defaultParams: LinearLayout.LayoutParams
            get() = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
    }
}
