package o

import java.util.UUID

/**
 * Bluetooth SIG GATT services that sensors advertise, by their 16-bit assigned numbers.
 */
enum class ServiceNames(shortId: Int) {
    GENERIC_ACCESS(0x1800),
    GENERIC_ATTRIBUTE(0x1801),
    DEVICE_INFORMATION(0x180A),
    HEART_RATE(0x180D),
    BATTERY_SERVICE(0x180F),
    RUNNING_SPEED_AND_CADENCE(0x1814),
    CYCLING_SPEED_AND_CADENCE(0x1816),
    CYCLING_POWER(0x1818),
    LOCATION_AND_NAVIGATION(0x1819),
    ENVIRONMENTAL_SENSING(0x181A);

    /** Full UUID of the service on the Bluetooth base UUID. */
    val uuid: UUID = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId))

    companion object {
        /** The known service with the given [uuid], or null. */
        fun findByUuid(uuid: UUID): ServiceNames? = values().firstOrNull { it.uuid == uuid }
    }
}
