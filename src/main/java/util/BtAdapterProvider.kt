package util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import o.AppContext

/**
 * Gives the device's Bluetooth adapter.
 */
object BtAdapterProvider {

    /** The adapter of the system's Bluetooth service. */
    fun getAdapter(): BluetoothAdapter {
        val manager = AppContext.get().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return manager.adapter
    }
}
