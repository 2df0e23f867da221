package o

import android.hardware.usb.UsbDevice

/**
 * Events of the sensors posted on the event bus.
 */
object SensorEvents {

    /** A USB [device] was chosen for the sensor type [type]. */
    class Selected(val device: UsbDevice, val type: Long) {
        /** The chosen device. */
        fun info(): UsbDevice = device

        /** ID of the chosen sensor type. */
        fun type(): Long = type

        override fun toString(): String = "Selected(device=${device.deviceName}, type=$type)"
    }
}
