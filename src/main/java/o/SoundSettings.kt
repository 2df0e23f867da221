package o

import android.net.Uri
import android.text.TextUtils
import java.io.File
import java.util.Locale
import app.Logger4

/**
 * Sound settings related outside.
 *
 */
class SoundSettings {

    companion object

    /**
     * Retrieved source for sound.
     */
    var soundSource = NumberParser.parseInt("1")
        private set

    /**
     * Number of beeps.
     */
    var beepCount = NumberParser.parseInt("1")
        private set

    /**
     * Optional URI for sound in case that source was set for a ringtone.
     */
    var soundUri = ""
        private set

    /**
     * Retrieved source for vibrate.
     */
    var vibrateSource = NumberParser.parseInt("0")
        private set

    /**
     * Retrieved pattern for vibrate.
     */
    var vibratePattern = ".. --"
        private set

    /**
     * Internal keys for SP.
     */
    private var soundSourceKey: String? = null
    private var beepCountKey: String? = null
    private var soundUriKey: String? = null
    private var vibrateSourceKey: String? = null
    private var vibratePatternKey: String? = null

    /**
     * Constructor with preferences keys set.
     *
     * @param setts Container.
     * @param settsKey Base keys for leading settings.
     */
    constructor(setts: SettingsStorage, settsKey: String) {
        // Keys must exist before the reads below, because each read dereferences its key with !!.
        setKeys(settsKey)
        soundSource = NumberParser.parseInt(setts.getString(soundSourceKey!!, "1"))
        beepCount = NumberParser.parseInt(setts.getString(beepCountKey!!, "1"))
        soundUri = setts.getString(soundUriKey!!, "")
        vibrateSource = NumberParser.parseInt(setts.getString(vibrateSourceKey!!, "0"))
        vibratePattern = setts.getString(vibratePatternKey!!, ".. --")
    }

    /**
     * Basic constructor.
     */
    constructor()

    /**
     * Each key embeds settsKey upper-cased with the default locale, so "gps" gives
     * "KEY_S_GPS_NOTIFY_SOUND_SOURCE".
     */
    private fun setKeys(settsKey: String) {
        val lang = Locale.getDefault()
        soundSourceKey = "KEY_S_${settsKey.uppercase(lang)}_NOTIFY_SOUND_SOURCE"
        beepCountKey = "KEY_S_${settsKey.uppercase(lang)}_NOTIFY_SOUND_BEEP_COUNT"
        soundUriKey = "KEY_S_${settsKey.uppercase(lang)}_NOTIFY_SOUND_SOURCE_URI"
        vibrateSourceKey = "KEY_S_${settsKey.uppercase(lang)}_NOTIFY_VIBRATE_SOURCE"
        vibratePatternKey = "KEY_S_${settsKey.uppercase(lang)}_NOTIFY_VIBRATE_PATTERN"
    }

    /**
     * Update all major values.
     *
     * @param soundSource Source to be used for sound notification.
     * @param beepCount Number of beeps (only valid in case that beep was defined as source).
     * @param soundUri Possible URI for a sound notification.
     * @param vibrateSource Type of vibration.
     * @param vibratePattern Pattern for vibration (only valid when custom pattern is defined).
     * @param setts Storage where to save data.
     */
    @JvmOverloads
    fun update(
            soundSource: Int,
            beepCount: Int,
            soundUri: Uri?,
            vibrateSource: Int,
            vibratePattern: String?,
            setts: SettingsStorage = SettingsStorage.getDefault()
    ) {
        // save sound settings
        this.soundSource = soundSource
        this.beepCount = beepCount
        // A null URI is stored as "", which source 2 treats as no ringtone.
        this.soundUri = soundUri?.toString() ?: ""

        // save vibration settings
        this.vibrateSource = vibrateSource
        // Null and empty patterns are both stored as "", which replaces the ".. --" default.
        this.vibratePattern = if (TextUtils.isEmpty(vibratePattern)) {
            ""
        } else {
            vibratePattern!!
        }

        // save data
        saveTo(setts)
    }

    /**
     * Save data to specified container.
     *
     * @param setts container of settings
     */
    fun saveTo(setts: SettingsStorage) {
        // Instances from the no-argument constructor have no keys, so saving does nothing for
        // them. When keys exist, setKeys has set all five together, so the !! below hold.
        soundSourceKey?.let {
            setts.setString(it, soundSource.toString())
            setts.setString(beepCountKey!!, beepCount.toString())
            setts.setString(soundUriKey!!, soundUri)
            setts.setString(vibrateSourceKey!!, vibrateSource.toString())
            setts.setString(vibratePatternKey!!, vibratePattern)
        }
    }

    /**
     * If enabled, try to play sound notification.
     *
     * @return `TRUE` if any sound was played.
     */
    fun playSound(
            notifySoundPath: String? = null
    ): Boolean {
        // try to play given sound source
        val isSound = playSoundSource(notifySoundPath)

        // try to use vibration
        val isVibrate = vibrate()
        // Both are attempted, so vibration runs even when a sound was played.
        return isSound || isVibrate
    }

    /**
     * Try to play sound notification.
     *
     * @return If sound was played
     */
    private fun playSoundSource(notifySoundPath: String?): Boolean {
        // Source 1 beeps beepCount times, 2 plays the stored ringtone URI, and 3 plays the
        // caller's file. Source 0 or any other value plays nothing. Sources 2 and 3 return false
        // when their URI or path is empty.
        when (soundSource) {
            1 -> {
                // play specified number of beeps
                SoundPlayer.playBeep01(beepCount)
                return true
            }

            2 -> {
                // play selected ringtone
                if (!TextUtils.isEmpty(soundUri)) {
                    SoundPlayer.playUri(soundUri)
                    return true
                }
            }

            3 -> {
                // play sound file
                if (!TextUtils.isEmpty(notifySoundPath)) {
                    SoundPlayer.playUri(Uri.fromFile(File(notifySoundPath!!)).toString())
                    return true
                } else {
                    val label = LogLevel.WARN
                    val logger = LogCategory.default
                    // The warning is built only when the default category's minimum level lets
                    // WARN through.
                    if (logger.minPriority.priority <= label.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null), "playSound($notifySoundPath), attempt to play " +
                                        "empty notify sound")
                    }
                }
            }
        }
        return false
    }

    /**
     * Potentially start vibration.
     */
    private fun vibrate(): Boolean {
        // Only vibrate source 1 vibrates here. Other non-zero values still count in hasVibration
        // and stop.
        if (vibrateSource == 1) {
            VibrationSupport.vibrate(vibratePattern)
            return true
        }
        return false
    }

    /**
     * Stop any sound notification/vibration.
     */
    fun stop() {
        // Playback is not cancelled here. For each enabled source this plays one beep and a 100 ms
        // vibration.
        if (soundSource != 0) {
            SoundPlayer.playBeep01(1)
        }
        if (vibrateSource != 0) {
            VibrationSupport.vibrateFor(100L)
        }
    }

    /**
     * @return `true` if sound was selected
     */
    fun hasSound(): Boolean {
        return soundSource != 0
    }

    /**
     * @return `true` if vibration was selected
     */
    fun hasVibration(): Boolean {
        return vibrateSource != 0
    }
}
