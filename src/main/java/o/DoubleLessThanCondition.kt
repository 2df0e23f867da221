/*
 * Matches Double values strictly below a stored literal. The literal is mapped to the XML element
 * "Literal" and also stored in versioned binary form through ObjectReader and ObjectWriter.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

class DoubleLessThanCondition(
    @field:Element(name = "Literal")
    private var value: Double = 0.0
) : Condition() {

    override fun getVersion(): Int {
        return 1
    }

    override fun describe(s: String): UiText {
        return UiText.Resource(
            R.string.attribute_is_less_than_X_X,
            UiText.Arg.Text(s),
            UiText.Arg.Text(value.toString())
        )
    }

    override fun matches(candidate: Any?): Boolean {
        // Non-Double candidates, including null and Int, never match. With value 5.0, 3.0 matches
        // but 5.0 does not.
        return candidate is Double && candidate < value
    }

    override fun readObject(version: Int, reader: ObjectReader) {
        value = reader.readDouble()
        // Version 0 data holds only the double. The attribute id follows it from version 1 on,
        // which is the version that writeObject produces.
        if (version > 0) {
            readAttributeId(reader)
        }
    }

    override fun writeObject(writer: ObjectWriter) {
        writer.writeDouble(value)
        writeAttributeId(writer)
    }

    override fun equals(other: Any?): Boolean {
        // compareTo makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which agrees with
        // Double.hashCode.
        return this === other || (other is DoubleLessThanCondition && value.compareTo(other.value) == 0)
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    fun component1(): Double {
        return value
    }

    override fun toString(): String {
        return "DoubleLessThanCondition(value=$value)"
    }

    companion object {
        const val ID = 8
    }
}
