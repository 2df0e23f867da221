package app

import java.util.UUID

/**
 * UUIDs of Bluetooth services the sensors use.
 */
object BluetoothUuids {

    /** Serial Port Profile, the RFCOMM service of classic Bluetooth sensors. */
    private val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    fun uuid(): UUID = SPP
}
