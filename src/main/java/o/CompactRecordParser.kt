/*
 * Turns one split satellites-in-view sentence into a GsvMessage. It reads the talker, sentence
 * count, sentence index and total satellites, then up to four four-field satellite groups starting
 * at field 4. An unknown talker gives null, and a group that fails to parse is logged and dropped
 * while the other groups are kept.
 */
package o

import app.Logger4
import kotlin.math.min
import o.NmeaMessageGSV as GsvMessage

class CompactRecordParser : SentenceParser<TimestampedItem>(5) {

    override fun parseFields(parts: Array<String>, item: TimestampedItem?): TimestampedItem? {
        return parseMessage(parts, item as GsvMessage?)
    }

    fun parseMessage(parts: Array<String>, item: GsvMessage?): GsvMessage? {
        val talker = talkerOf(parts[0]) ?: return null
        val count = NumberParser.parseInt(parts[1])
        val index = NumberParser.parseInt(parts[2])
        val total = NumberParser.parseInt(parts[3])
        // Each sentence holds at most four satellites, so the last sentence holds what remains:
        // total 10 at index 3 gives 10 - 8 = 2, and index 1 gives min(10, 4) = 4.
        val satelliteCount = min(
            total - ((index - 1) shl 2),
            4
        )
        val satellites = ArrayList<GsvMessage.Satellite>()
        for (index in 0..satelliteCount - 1) {
            val i = (index shl 2)
            try {
                val value = i + 4
                // An empty id field skips its group without logging.
                if (!(parts[value].isEmpty())) {
                    satellites.add(
                        GsvMessage.Satellite(
                            NumberParser.parseInt(parts[i + 4]),
                            NumberParser.parseFloat(parts[i + 5]),
                            NumberParser.parseFloat(parts[i + 6]),
                            NumberParser.parseInt(parts[i + 7])
                        )
                    )
                }
            } catch (e: Exception) {
                Logger4.e(null, "wrong data (" + parts.joinToString() + "), e:" + e)
            }
        }
        return GsvMessage(talker, count, index, total, satellites)
    }
}
