package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Condition met by an number value equal to the literal.
 */
class DoubleEqualsCondition(
    value: Double = 0.0
) : Condition() {

    @field:Element(name = "Literal")
    var value: Double = value
        private set

    override fun getVersion(): Int = 1

    override fun describe(name: String): UiText {
        return UiText.Resource(R.string.attribute_equals_X_X,
            UiText.Arg.Text(name),
            UiText.Arg.Text("$value"))
    }

    override fun matches(value: Any?): Boolean {
        return value is Double && value.compareTo(this.value) == 0
    }

    override fun readObject(version: Int, r: ByteReader) {
        value = r.readDouble()
        if (version > 0) {
            readAttributeId(r)
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeDouble(value)
        writeAttributeId(w)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DoubleEqualsCondition) return false
        return value.compareTo(other.value) == 0
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "DoubleEqualsCondition(value=$value)"
}
