package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Condition met by an integer value equal to the literal.
 */
class IntegerEqualsCondition(
    value: Int = 0
) : Condition() {

    @field:Element(name = "Literal")
    var value: Int = value
        private set

    override fun getVersion(): Int = 1

    override fun describe(name: String): UiText {
        return UiText.Resource(R.string.attribute_equals_X_X,
            UiText.Arg.Text(name),
            UiText.Arg.Text("$value"))
    }

    override fun matches(value: Any?): Boolean {
        return value is Int && value == this.value
    }

    override fun readObject(version: Int, r: ByteReader) {
        value = r.readInt()
        if (version > 0) {
            readAttributeId(r)
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeInt(value)
        writeAttributeId(w)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntegerEqualsCondition) return false
        return value == other.value
    }

    override fun hashCode(): Int = value

    override fun toString(): String = "IntegerEqualsCondition(value=$value)"
}
