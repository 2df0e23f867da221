package common

import o.AppSettings
import o.NumberParser

/**
 * Sound and vibration of one notification, stored under "KEY_S_<name>_NOTIFY_...": sound source
 * (0 none, 1 beeps, 2 ringtone), beep count, ringtone URI, vibration source (0 none, 1 pattern)
 * and the pattern ('.' short, '-' long, ' ' pause).
 */
class NotifySettings(settingsEx: AppSettings, name: String) {

    private val prefix = "KEY_S_${name}_NOTIFY_"

    var soundSource = NumberParser.parseInt(settingsEx[prefix + "SOUND_SOURCE", "1"])
    var beepCount = NumberParser.parseInt(settingsEx[prefix + "SOUND_BEEP_COUNT", "1"])
    var soundUri: String = settingsEx[prefix + "SOUND_SOURCE_URI", ""]
    var vibrateSource = NumberParser.parseInt(settingsEx[prefix + "VIBRATE_SOURCE", "0"])
    var vibratePattern: String = settingsEx[prefix + "VIBRATE_PATTERN", ".. --"]

    /** Writes the values to [settingsEx]. */
    fun saveTo(settingsEx: AppSettings) {
        settingsEx.put(prefix + "SOUND_SOURCE", soundSource.toString())
        settingsEx.put(prefix + "SOUND_BEEP_COUNT", beepCount.toString())
        settingsEx.put(prefix + "SOUND_SOURCE_URI", soundUri)
        settingsEx.put(prefix + "VIBRATE_SOURCE", vibrateSource.toString())
        settingsEx.put(prefix + "VIBRATE_PATTERN", vibratePattern)
    }
}
