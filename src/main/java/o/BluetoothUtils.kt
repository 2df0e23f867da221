package o

import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

object BluetoothUtils {

    // Serial Port Profile (SPP) UUID
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Is Bluetooth Low Energy available on this device.
     * @param context   context
     * @return Boolean  true if Bluetooth LE is available
     */
    fun hasBluetoothLe(context: Context): Boolean {
        // Reports hardware support for Bluetooth LE, not whether Bluetooth is on or allowed.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    /**
     * Predefined Universal Unique Identifier (UUID) for devices using SPP
     * communication (SPP - Serial Port Profile (SerialPortServiceClass_UUID)).
     */
    fun uuid(): UUID {
        // Always returns the same immutable UUID instance.
        return SPP_UUID
    }
}
