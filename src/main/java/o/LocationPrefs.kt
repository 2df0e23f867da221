package o

import com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify.PrefNotifyGnssAccuracyBad
import com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify.PrefNotifyGnssAccuracyGood

/** Location settings of the app (see [LocationPrefs]). */
val AppSettings.location: LocationPrefs
    get() = LocationPrefs

/**
 * Location settings read by [LocationAccuracyHandler], each taken from the setting that stores it.
 */
object LocationPrefs {

    /** A value read from its setting when asked. */
    class Value<T>(private val read: () -> T) {
        fun getValue(): T = read()
    }

    /** No setting holds an altitude offset beside the correction: none is subtracted. */
    private val altitudeOffset = Value { 0f }

    /** Accuracy (m) a fix needs to count as accurate. */
    private val accuracyLimit = Value { GpsPrefs.locationSettings.minAccuracy }

    fun getAltitudeOffset(): Value<Float> = altitudeOffset

    /** The manual altitude correction (metres). */
    fun getAltitudeCorrection(): FloatSettingBase = AltCorrectionManualPreference

    fun getAccuracyLimit(): Value<Float> = accuracyLimit

    /** Notification that the accuracy became good, as stored now. */
    fun getGoodAccuracySound(): NotificationCollector = PrefNotifyGnssAccuracyGood()

    /** Notification that the accuracy became bad, as stored now. */
    fun getBadAccuracySound(): NotificationCollector = PrefNotifyGnssAccuracyBad()
}
