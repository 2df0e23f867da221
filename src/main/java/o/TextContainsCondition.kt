/*
 * Matches a value when it is a String containing the stored literal; null and non-string values
 * never match. The literal maps to the XML element "Literal" and is written in binary as the
 * string followed by the attribute id. Equality and hashing use only the literal.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Class for text "contains" condition.
 *
 * @property value source value.
 */

class TextContainsCondition(
    @field:Element (name = "Literal")
    var value: String = ""
): Condition() {

    /**
     * An empty literal matches every string, because any string contains the empty string.
     */
    override fun matches(value: Any?): Boolean {
        return when (value) {
            is String -> value.contains(this.value)
            else -> false
        }
    }

    override fun describe(attributeName: String): UiText {
        return UiText.Resource(
            R.string.attribute_contains_X_X,
            UiText.Arg.Text(attributeName),
            UiText.Arg.Text(value)
        )
    }

    override fun getVersion() = 1

    /**
     * Version 0 data holds only the string; the attribute id is read only from version 1 onward.
     */
    override fun readObject(dataVersion: Int, input: ObjectReader) {
        // read basic values
        value = input.readString()

        // read version 1
        if (dataVersion > 0) {
            readAttributeId(input)
        }
    }

    /**
     * This always writes the version 1 layout, which matches getVersion.
     */
    override fun writeObject(output: ObjectWriter) {
        // save basic value
        output.writeString(value)

        // save version 1
        writeAttributeId(output)
    }

    /**
     * Only the literal is compared, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextContainsCondition) return false

        // comparable values
        if (value != other.value) return false

        // we can assume object as equals
        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "TextContainsCondition(value=$value)"
    }

    companion object {
        const val TYPE_ID = 8
    }
}
