package o

import com.dradenia.locus.core.R

/** Altitude correction on or off (altitude manager). */
fun PrefsRegistry.Companion.altitudeEnabledPref(): BooleanSetting = altitudeCorrectionEnabled

/** Source of the altitude correction: 0 a manual value, 1 the offline geoid model, 2 NMEA. */
fun PrefsRegistry.Companion.altitudeSourcePref(): IntSetting = AltCorrectionTypePreference

/** Manual altitude correction (metres). */
fun PrefsRegistry.Companion.manualAltitudePref(): FloatSettingBase = AltCorrectionManualPreference

/** Source of the heading (the orientation source setting). */
fun PrefsRegistry.Companion.compassSourcePref(): CompassSource = CompassSource

/** Orientation from the accelerometer and magnetometer instead of the rotation vector (compat mode). */
fun PrefsRegistry.Companion.rawSensorsPref(): RawSensors = RawSensors

/** North of the compass is magnetic north: the true-bearing setting is off. */
val PrefsRegistry.Companion.magneticNorth: MagneticNorth
    get() = MagneticNorth

/**
 * Source of the heading, stored by the orientation source setting: 0 the orientation sensor,
 * 1 GPS, 2 the sensor below [minSpeed] and GPS above it. Without compass sensors it is GPS.
 */
object CompassSource {

    fun source(): Int =
        if (EnvironmentSensors.isAvailable()) NumberParser.parseInt(AppSettings.get("KEY_I_ORIENT_SOURCE", 2)) else 1

    /** Speed (m/s) above which source 2 takes the heading from GPS. */
    fun minSpeed(): Float = NumberParser.parseFloat(
        AppSettings.get("KEY_S_ORIENT_SOURCE_AUTO_CHANGE_VALUE",
            ResourceUtils.getString(R.string.DEFAULT_ORIENT_SOURCE_AUTO_CHANGE_VALUE)))
}

/** The orientation compat mode setting is on. */
object RawSensors {
    fun isEnabled(): Boolean = PrefsRegistry.sensorOrientationCompatMode.getValue()
}

/** The compass shows magnetic north (the true-bearing setting is off). */
object MagneticNorth {
    val value: Boolean
        get() = !PrefsRegistry.sensorsBearingTrue.getValue()
}

/** Notification when a GNSS fix is acquired. */
val PrefsRegistry.Companion.gpsFixAcquiredNotify: GpsFixNotify
    get() = GpsFixNotify.ACQUIRED

/** Notification when the GNSS fix is lost, repeated after its delay. */
val PrefsRegistry.Companion.gpsFixLostNotify: GpsFixNotify
    get() = GpsFixNotify.LOST

/**
 * Settings of one GNSS fix notification, read from the keys of the fix notification settings:
 * on/off, the sound ("KEY_S_<name>_NOTIFY_...") and, for the lost fix, the repeat delay.
 */
class GpsFixNotify(
    private val enabledKey: String,
    private val name: String,
    private val repeatKey: String?
) {

    /** The notification is on. */
    val notifyEnabled: Boolean
        get() = AppSettings.get(enabledKey, false)

    /** Seconds after which the notification repeats, 0 for no repeat. */
    fun delaySeconds(): Int = repeatKey?.let { AppSettings.get(it, 0) } ?: 0

    /** The notification's sound and vibration as set now. */
    fun notifySound(): SoundSettings = SoundSettings(AppSettings, name)

    companion object {
        val ACQUIRED = GpsFixNotify("KEY_B_GPS_NOTIFY_FIX_ACQUIRED_ENABLED", "GPS_FIX_ACQUIRE", null)
        val LOST = GpsFixNotify("KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED", "GPS_FIX_LOST", "KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC")
    }
}
