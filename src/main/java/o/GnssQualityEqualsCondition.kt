/*
 * Condition holding one GNSS quality code as a Short. It matches only Short values equal to that
 * code and describes itself through the FixType entry with the same code. In binary form it reads
 * or writes the code before the attribute id.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Condition that matches a value equal to [gnssQualityId].
 */
class GnssQualityEqualsCondition(
        gnssQualityId: Short = 0
) : Condition() {

    /**
     * Id of the GNSS quality to compare with.
     */
    @field:Element(name = "Literal")
    var gnssQualityId: Short = gnssQualityId
        private set


    /**
     * Version of serialization.
     */
    override fun getVersion(): Int = 1


    override fun describe(dimension: String): UiText {
        // single throws unless exactly one FixType has this code, so an unknown or duplicated code
        // makes describe fail.
        val gnssQuality = FixType.values().single { it.code() == gnssQualityId }
        return UiText.Resource(R.string.attribute_equals_X_X,
                UiText.Arg.Text(dimension),
                UiText.Arg.Text(gnssQuality.label))
    }


    override fun matches(`object`: Any?): Boolean {
        // Any non-Short input, including null or an Int, gives false rather than being converted.
        val value = `object` as? Short ?: return false
        return value == gnssQualityId
    }


    override fun readObject(size: Int, input: ByteReader) {
        gnssQualityId = input.readShort()
        // The attribute id follows the code only when size is positive, while writeObject always
        // writes it.
        if (size > 0) {
            readAttributeId(input)
        }
    }


    override fun writeObject(output: ByteWriter) {
        output.writeShort(gnssQualityId)
        writeAttributeId(output)
    }


    override fun toString(): String {
        return "GnssQualityEqualsCondition(gnssQualityId=$gnssQualityId)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GnssQualityEqualsCondition) return false

        if (gnssQualityId != other.gnssQualityId) return false

        return true
    }


    override fun hashCode(): Int {
        return gnssQualityId.toInt()
    }

    companion object {

        const val SIZE = 8
    }
}
