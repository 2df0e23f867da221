package o

/**
 * Settings of the altitude manager that the altitude corrector reads: SRTM use, the pressure
 * sensor and its calibration, and the smoothing of altitudes. Each getter hands out the setting
 * stored under its key (see the Alt*Preference settings).
 */
object AltitudeSettings {

    /** SRTM data: 0 not used, 1 optimizes the GPS altitude, 2 replaces it. */
    val srtmOptimization: IntSetting
        get() = AltSrtmDataPreference

    /** Altitude from the pressure sensor. */
    val usePressureSensor: BooleanSetting
        get() = AltPressureEnabledItem()

    /** Calibration of the pressure sensor: 0 automatic, 1 by a given sea-level pressure, 2 by a known altitude. */
    val pressureCalibrationMode: IntSetting
        get() = AltPressureTypePreference

    /** Sea-level pressure (hPa) given by the user (calibration mode 1). */
    val standardPressure: FloatSettingBase
        get() = AltPressureP0ManualItem()

    /** Sea-level pressure (hPa) computed from a known altitude (calibration mode 2). */
    val customPressure: FloatSettingBase
        get() = AltitudePressureFactory()

    /** Smoothing of altitudes: 0 (least) to 4 (most). */
    val altitudeSmoothing: IntSetting
        get() = AltFilterPreference
}
