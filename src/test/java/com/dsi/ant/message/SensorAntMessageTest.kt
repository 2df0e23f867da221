package com.dsi.ant.message

import android.os.Parcel
import com.dsi.ant.message.fromant.BroadcastDataMessage
import com.dsi.ant.message.fromant.MessageFromAntType
import com.dsi.ant.message.ipc.AntMessageParcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A heart-rate strap's broadcast, as the ANT radio service hands it over (a parcel), is read by
 * the project's ANT message classes: channel, 8-byte payload with the heart rate, and the
 * device's channel ID from the extended data.
 */
@RunWith(RobolectricTestRunner::class)
class SensorAntMessageTest {

    @Test
    fun heartRateBroadcastIsDecoded() {
        // channel 2, HR data page 4: ... computed heart rate 72 bpm in the last byte;
        // extended data flag 0x80: device number 4660 (0x1234), device type 120 (heart rate), tx type 1
        val content = byteArrayOf(2, 4, 0, 0, 0, 0x10, 0x20, 5, 72, 0x80.toByte(), 0x34, 0x12, 120, 1)
        val parcel = Parcel.obtain()
        parcel.writeInt(1)
        parcel.writeInt(content.size)
        parcel.writeInt(0x4E)
        parcel.writeByteArray(content)
        parcel.setDataPosition(0)
        val received = AntMessageParcel(parcel)
        parcel.recycle()

        val message = MessageFromAntType.createAntMessage(received)
        assertTrue(message is BroadcastDataMessage)
        message as BroadcastDataMessage
        assertEquals(MessageFromAntType.BROADCAST_DATA, message.messageType)
        assertEquals(0x4E, message.messageId)
        assertEquals(2, message.channelNumber)
        assertEquals(72, message.payload[7].toInt() and 0xFF)
        assertTrue(message.hasExtendedData())
        val id = message.extendedData.channelId
        assertEquals(4660, id.deviceNumber)
        assertEquals(120, id.deviceType)
        assertTrue(message.toString().startsWith("BROADCAST_DATA(2)"))
        assertTrue(message.toString().contains("Payload=[04 00 00 00 10 20 05 48]"))
    }
}
