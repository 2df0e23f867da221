package o

import java.util.UUID

/**
 * Bluetooth LE measurements a sensor sends as notifications of a characteristic.
 */
enum class MeasurementType(private val uuid: String) {

    /** Cycling Power Measurement (0x2A63). */
    PWR_MEASUREMENT("00002a63-0000-1000-8000-00805f9b34fb"),

    /** Cycling Speed and Cadence Measurement (0x2A5B). */
    CSC_MEASUREMENT("00002a5b-0000-1000-8000-00805f9b34fb"),

    /** Garmin Varia radar's threats (its radar service's characteristic). */
    GARMIN_VARIA("6a4e3203-667b-11e3-949a-0800200c9a66");

    fun uuid(): UUID = UUID.fromString(uuid)
}
