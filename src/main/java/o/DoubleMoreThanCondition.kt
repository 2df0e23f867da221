/*
 * Condition that matches when a tested value is a Double strictly greater than the stored literal.
 * The literal maps to the XML Literal element, and binary streams carry it followed by the
 * attribute id.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

class DoubleMoreThanCondition(
        @field:Element(name = "Literal")
        var value: Double = 0.0
) : Condition() {

    override fun describe(id: String): UiText {
        return UiText.Resource(R.string.attribute_is_more_than_X_X,
                UiText.Arg.Text(id),
                UiText.Arg.Text(value.toString()))
    }

    override fun matches(value: Any?): Boolean {
        // Only Double inputs count: with value 5.0, an input of 5.5 matches, while 5.0, null or an
        // Int 6 give false.
        return (value as? Double)?.let { this.value < it } ?: false
    }

    override fun readObject(version: Int, ois: ByteReader) {
        value = ois.readDouble()

        // Version 0 streams hold only the double, so the attribute id is read only from version 1
        // on.
        if (version > 0) {
            readAttributeId(ois)
        }
    }

    override fun writeObject(oos: ByteWriter) {
        oos.writeDouble(value)
        writeAttributeId(oos)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DoubleMoreThanCondition) return false

        if (java.lang.Double.compare(value, other.value) != 0) return false

        return true
    }

    override fun getVersion(): Int = VERSION

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "DoubleMoreThanCondition(value=$value)"
    }


    companion object {

        private const val VERSION = 1

        const val MAX_SIZE = 8
    }
}
