/*
 * Condition matching Int values strictly below a stored limit. The limit is kept as an XML Literal
 * element and, in binary form, ahead of the attribute id.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Condition that matches integer values less than [value].
 */
class IntegerLessThanCondition(
        value: Int = 0
) : Condition() {

    /**
     * Value to use.
     */
    @field:Element(name = "Literal")
    var value: Int = value
        private set


    /**
     * Version of serialization.
     */
    override fun getVersion(): Int = 1


    override fun describe(dimension: String): UiText {
        return UiText.Resource(R.string.attribute_is_less_than_X_X,
                UiText.Arg.Text(dimension),
                UiText.Arg.Text("$value"))
    }


    override fun matches(`object`: Any?): Boolean {
        // Non-Int input, including null or a Long, returns false. The comparison is strict, so
        // with value 5 an input of 5 gives false and 4 gives true.
        val dimension = `object` as? Int ?: return false
        return dimension < value
    }


    override fun readObject(size: Int, input: ByteReader) {
        value = input.readInt()
        // A size of zero or less means no attribute id follows the integer.
        if (size > 0) {
            readAttributeId(input)
        }
    }


    override fun writeObject(output: ByteWriter) {
        output.writeInt(value)
        writeAttributeId(output)
    }


    override fun toString(): String {
        return "IntegerLessThanCondition(value=$value)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is IntegerLessThanCondition) return false

        if (value != other.value) return false

        return true
    }


    override fun hashCode(): Int {
        return value
    }

    companion object {

        const val SIZE = 8
    }
}
