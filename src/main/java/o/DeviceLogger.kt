package o

import app.Logger4

/**
 * Writes the device-admin events to the app's log.
 */
object DeviceLogger {
    private const val TAG = "DeviceAdmin"

    fun write(message: String) {
        Logger4.i(TAG, message)
    }
}
