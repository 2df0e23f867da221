package app

import android.bluetooth.BluetoothSocket

/**
 * Connection of a sensor over a Bluetooth socket.
 */
abstract class SocketConnection(listener: ConnectionListener, socket: BluetoothSocket) :
    BluetoothConnection(listener, socket) {

    /**
     * Write [data] to the device.
     */
    fun write(data: ByteArray): DefaultCompositeHolder = writeData(data)
}
