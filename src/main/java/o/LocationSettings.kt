package o

import com.dradenia.locus.settings.dialogs.PrefOrientationSource
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGnssFixGet
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGnssFixLost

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
 * Source of the heading, stored by the orientation source setting ([PrefOrientationSource]): 0 the
 * orientation sensor, 1 GPS, 2 the sensor below [minSpeed] and GPS above it. Without compass
 * sensors it is GPS.
 */
object CompassSource {

    fun source(): Int = PrefOrientationSource().effectiveSourceType

    /** Speed (m/s) above which source 2 takes the heading from GPS. */
    fun minSpeed(): Float = PrefOrientationSource().autoChangeValue.toFloat()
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

/** Notification when a GNSS fix is acquired (its setting, as stored now). */
val PrefsRegistry.Companion.gpsFixAcquiredNotify: PrefNotifyGnssFixGet
    get() = PrefNotifyGnssFixGet()

/** Notification when the GNSS fix is lost, repeated after its delay (its setting, as stored now). */
val PrefsRegistry.Companion.gpsFixLostNotify: PrefNotifyGnssFixLost
    get() = PrefNotifyGnssFixLost()

/** The notification is on. */
val NotificationCollector.notifyEnabled: Boolean
    get() = enabled

/** The notification's sound and vibration as set. */
fun NotificationCollector.notifySound(): SoundSettings = soundSettings

/** Seconds after which the lost fix is told again, 0 for no repeat. */
fun PrefNotifyGnssFixLost.delaySeconds(): Int = repeatSec
