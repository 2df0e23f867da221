package o

import android.bluetooth.BluetoothAdapter
import util.BtAdapterProvider

/**
 * Access of Bluetooth sensors to the device's adapter.
 */
object BtSensor {

    /** Bluetooth adapter that scans for and connects sensors. */
    val btAdapter: BluetoothAdapter
        get() = BtAdapterProvider.getAdapter()
}
