/*
 * Turns a split GST sentence into a message by reading fields 2 through 8 as floats.
 */
package o

/**
 * The 9-field minimum guarantees index 8 exists; the time is always stored as 0.
 */
internal class GstParser  : SentenceParser<NmeaMessageGST>(9) {
    override fun parseFields(fields: Array<String>, previous: NmeaMessageGST?): NmeaMessageGST {
        var index = 2

        return NmeaMessageGST(0, IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index++]), IntParser.parseFloat(fields[index]))
    }
}
