package o

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager

/**
 * Tells whether the device can use Bluetooth LE sensors.
 */
class BluetoothSupport private constructor() {

    /** True if the device has a Bluetooth adapter with Bluetooth LE. */
    fun isAvailable(context: Context): Boolean {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false
        }
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return manager?.adapter != null
    }

    companion object {
        val instance = BluetoothSupport()
    }
}
