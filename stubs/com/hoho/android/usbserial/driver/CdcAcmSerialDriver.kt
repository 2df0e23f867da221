// Stand-in for the USB serial library usb-serial-for-android (com.hoho.android.usbserial), which is
// not served here: only the members the app's USB sensor code calls, written from those callers.
// Driver of a CDC ACM device (USB communication device class, abstract control model): one port,
// whose data go in bulk transfers on the device's bulk endpoints, done on Android's
// UsbDeviceConnection; the line settings go by the class request SET_LINE_CODING.
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbRequest
import java.io.IOException
import java.nio.ByteBuffer

class CdcAcmSerialDriver(override val device: UsbDevice) : UsbSerialDriver {

    override val ports: List<UsbSerialPort> = listOf(Port())

    override fun toString(): String = "CdcAcmSerialDriver(${device.deviceName})"

    private inner class Port : UsbSerialPort {

        private var connection: UsbDeviceConnection? = null
        private var controlInterface: UsbInterface? = null
        private var dataInterface: UsbInterface? = null
        private var readRequest: UsbRequest? = null

        override var readEndpoint: UsbEndpoint? = null
            private set

        override var writeEndpoint: UsbEndpoint? = null
            private set

        override val isOpen: Boolean
            get() = connection != null

        override fun open(connection: UsbDeviceConnection?) {
            if (connection == null) {
                throw IOException("No connection to $device")
            }
            if (this.connection != null) {
                throw IOException("Port already open")
            }
            // the data interface holds the bulk endpoints; the control interface (if any) takes
            // the line settings
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface
                }
                if (dataInterface == null && findBulk(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && findBulk(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                    dataInterface = usbInterface
                }
            }
            val data = dataInterface ?: throw IOException("No bulk endpoints on $device")
            controlInterface?.let {
                if (!connection.claimInterface(it, true)) throw IOException("Could not claim control interface")
            }
            if (!connection.claimInterface(data, true)) {
                throw IOException("Could not claim data interface")
            }
            readEndpoint = findBulk(data, UsbConstants.USB_DIR_IN)
            writeEndpoint = findBulk(data, UsbConstants.USB_DIR_OUT)
            readRequest = UsbRequest().also {
                if (!it.initialize(connection, readEndpoint)) throw IOException("Could not start reading")
            }
            this.connection = connection
        }

        override fun close() {
            val conn = connection ?: throw IOException("Port not open")
            connection = null
            readRequest?.close()
            readRequest = null
            controlInterface?.let { conn.releaseInterface(it) }
            dataInterface?.let { conn.releaseInterface(it) }
        }

        override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
            val conn = connection ?: throw IOException("Port not open")
            if (baudRate <= 0 || dataBits !in 5..8 || parity !in 0..4) {
                throw IllegalArgumentException("Invalid line settings: $baudRate, $dataBits, $stopBits, $parity")
            }
            // CDC line coding: speed (4 bytes, little-endian), stop bits (0 = 1, 1 = 1.5, 2 = 2),
            // parity, data bits
            val stop = when (stopBits) {
                2 -> 2
                3 -> 1
                else -> 0
            }
            val coding = byteArrayOf(
                (baudRate and 0xff).toByte(), (baudRate shr 8 and 0xff).toByte(),
                (baudRate shr 16 and 0xff).toByte(), (baudRate shr 24 and 0xff).toByte(),
                stop.toByte(), parity.toByte(), dataBits.toByte())
            val index = (controlInterface ?: dataInterface)?.id ?: 0
            // request type: host to device, class, interface; request SET_LINE_CODING (0x20)
            if (conn.controlTransfer(0x21, 0x20, 0, index, coding, coding.size, 5000) < 0) {
                throw IOException("Setting line coding failed")
            }
        }

        override fun read(dest: ByteArray, timeout: Int): Int {
            val conn = connection ?: throw IOException("Port not open")
            val request = readRequest ?: throw IOException("Port not open")
            val endpoint = readEndpoint ?: throw IOException("Port not open")
            // one packet at most: a bulk IN transfer ends at the first short packet
            val buffer = ByteBuffer.allocate(minOf(dest.size, endpoint.maxPacketSize))
            if (!request.queue(buffer, buffer.capacity())) {
                throw IOException("Reading from $device failed")
            }
            val done = try {
                if (timeout > 0) conn.requestWait(timeout.toLong()) else conn.requestWait()
            } catch (e: java.util.concurrent.TimeoutException) {
                request.cancel()
                return 0
            }
            if (done !== request) {
                return 0
            }
            val count = buffer.position()
            buffer.flip()
            buffer.get(dest, 0, count)
            return count
        }

        override fun write(src: ByteArray, timeout: Int) {
            val conn = connection ?: throw IOException("Port not open")
            val endpoint = writeEndpoint ?: throw IOException("Port not open")
            var offset = 0
            while (offset < src.size) {
                val length = minOf(src.size - offset, endpoint.maxPacketSize)
                val written = conn.bulkTransfer(endpoint, src, offset, length, timeout)
                if (written <= 0) {
                    throw IOException("Writing to $device failed after $offset of ${src.size} bytes")
                }
                offset += written
            }
        }

        private fun findBulk(usbInterface: UsbInterface, direction: Int): UsbEndpoint? =
            (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }.firstOrNull {
                it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == direction
            }

        override fun toString(): String = "CdcAcmSerialPort(${device.deviceName}, open: $isOpen)"
    }
}
