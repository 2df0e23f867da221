/*
 * Turns one split DOP and active-satellites sentence into a GsaMessage. It reads the "A" status,
 * the mode, the positive satellite ids from field 3 on, and the last three numeric fields.
 */
package o

import o.NmeaMessageGSA as GsaMessage

class WideRecordParser : SentenceParser<GsaMessage>(18) {

    override fun parseFields(parts: Array<String>, item: GsaMessage?): GsaMessage? {
        val talker = talkerOf(parts[0]) ?: return null
        // A 19th single-character field that passes isValidMode is taken as a trailing system
        // field and shifts the last indices by one.
        val numSystems = if (parts.size > 18 && ObjectArrayUtils.lastElement(
                parts
            ).length == 1 && StringUtils.isValidMode(ObjectArrayUtils.lastElement(parts))
        ) 1 else 0
        val satellites =
            if (item != null && numSystems != 0 && NumberParser.parseInt(ObjectArrayUtils.lastElement(parts)) > 1) {
                item.satellites()
            } else {
                IntArrayList()
            }
        val start = 3
        // For 18 fields the ids are fields 3 to 14, followed by PDOP at 15, HDOP at 16 and the
        // last value at 17. For 19 fields with a system field, field 18 is added.
        for (i in start..parts.size - numSystems - 4) {
            val value = NumberParser.parseInt(parts[i])
            if (value > 0) {
                satellites.add(value)
            }
        }
        val status = parts[1] == "A"
        val mode = NumberParser.parseInt(parts[2])
        val pdop = NumberParser.parseFloat(parts[parts.size - numSystems - 3])
        val hdop = NumberParser.parseFloat(parts[parts.size - numSystems - 2])
        return GsaMessage(
            talker,
            status,
            mode,
            satellites,
            pdop,
            hdop,
            NumberParser.parseFloat(parts[parts.size - numSystems - 1])
        )
    }
}
