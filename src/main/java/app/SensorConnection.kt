package app

import android.content.Context
import kotlinx.coroutines.runBlocking

/**
 * Connections of sensors to their devices.
 */
object SensorConnection {

    /**
     * Connection of one [sensor] to its device: [open] connects, the device's bytes come to
     * [onBytes], which reads them ([readBytes]) and tells the [listener] of each reading; each
     * change of [state] is told to the listener too.
     */
    abstract class Adapter(val sensor: SensorInfo) {

        enum class State { CLOSED, CONNECTING, LISTEN, TRACKING_DATA }

        /** Told of the state changes and the readings. */
        interface Listener {
            fun onStateChanged(state: State)

            fun onData(data: SensorData)
        }

        @Volatile
        var listener: Listener? = null

        @Volatile
        var state: State = State.CLOSED
            set(value) {
                if (field != value) {
                    field = value
                    listener?.onStateChanged(value)
                }
            }

        /** Connect to the sensor's device. */
        abstract fun open(context: Context)

        /** Close the connection. */
        open fun close() {
            state = State.CLOSED
        }

        /** The device [name] with the id [deviceId] is connected: the adapter waits for its data. */
        protected fun onDeviceConnected(name: String, deviceId: String) {
            state = State.LISTEN
        }

        /** Read one message of the device. */
        abstract suspend fun readBytes(text: ByteArray): SensorData

        abstract fun isBusy(): Boolean

        /** One message the device sent: a valid reading is told to the listener. */
        fun onBytes(bytes: ByteArray) {
            val data = runBlocking { readBytes(bytes) }
            if (data.isValid()) {
                state = State.TRACKING_DATA
                listener?.onData(data)
            }
        }
    }
}
