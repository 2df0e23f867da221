/*
 * Turns radar packets, a header byte followed by 3-byte threat entries, into RadarState values
 * published on the LiveValue. A packet with five or more entries is held instead of published, and
 * its threats are put ahead of the next packet's entries. A change in header bits 4 to 7 first
 * flushes the held state on its own.
 */
package app

import android.bluetooth.BluetoothGattCharacteristic
import o.ByteUtils
import o.EncodingConfig
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ProtoInput

class RadarParser(private val contract: LiveValue<RadarState>) : CharacteristicParser() {
    /**
     * Held state from a packet with five or more entries; null when nothing is waiting.
     */
    private var lastRemainingThreats: RadarState? = null

    fun handle(ch: BluetoothGattCharacteristic) {
        // get data from packet
        val data = ch.value
        val sr = ProtoInput(data)
        sr.byteOrder = EncodingConfig.ByteOrder.LITTLE_ENDIAN

        // parse threat level
        val threatLevel = sr.readByte()

        // check how much threats is in packet
        val peerCount = (data.size - 1) / 3
        // Entries follow the 1-byte header, 3 bytes each, so a 7-byte packet gives (7-1)/3 = 2
        // entries and leftover bytes are ignored. A packet with no entries publishes an empty list
        // and returns without touching the held state.
        if (peerCount == 0) {
            contract.set(RadarState(threatLevel, emptyList()))
            return
        }

        // send stored page if bits 4 to 7 of the new header differ from the stored one
        if (lastRemainingThreats?.let { last ->
                (4..7).any {
                    // Compares the held header with the new one bit by bit over positions 4 to 7;
                    // any difference counts as a new page.
                    val oldRemain = BitUtils.bitValue(last.rawLevel(), it)
                    val newRemain = BitUtils.bitValue(threatLevel, it)
                    oldRemain != newRemain
                }
            } == true) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "read(), no new page, sending data, ALL: $lastRemainingThreats"
                )
            }
            // The held state is sent as it stood and then cleared, so it is not merged into this
            // packet's list below.
            contract.set(lastRemainingThreats!!)
            lastRemainingThreats = null
        }

        // parse threats
        val threatList: MutableList<RadarThreat> = ArrayList()
        lastRemainingThreats?.let { threatList.addAll(it.threats()) }
        for (i in 0 until peerCount) {
            // Each byte is masked with 255 to read it unsigned. Distance is divided by 3.6 and
            // truncated, so 100 becomes 27.
            val id = ByteUtils.and(sr.readByte(), 255)
            val direction = ByteUtils.and(sr.readByte(), 255)
            val distance = (ByteUtils.and(sr.readByte(), 255) / 3.6).toInt()
            threatList.add(RadarThreat(id, direction, distance))
        }
        val ret = RadarState(threatLevel, threatList)

        // if received 5 items, do not send data, wait for more, otherwise send it
        if (peerCount >= 5) {
            // Holding keeps the merged list, so several full packets in a row keep growing it
            // until a shorter packet arrives.
            lastRemainingThreats = ret
            return
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "read(), threats: ${threatList.size}, reported, ALL: $threatList"
            )
        }
        lastRemainingThreats = null
        contract.set(RadarState(threatLevel, threatList))
    }
}
