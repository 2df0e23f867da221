/*
 * Condition holding lower and upper bounds that matches only Double values strictly between them.
 * The bounds map to Literal elements under the LowerBoundary and UpperBoundary XML paths. In
 * binary they are stored as from, then to, then the attribute id, and readObject must read them in
 * that same order.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element
import org.simpleframework.xml.Path

class DoubleBetweenCondition(from: Double = 0.0, to: Double = 0.0) : Condition() {
    @field:Element(name="Literal")
    @field:Path(value="LowerBoundary")
    var from: Double = from
        private set

    @field:Element(name="Literal")
    @field:Path(value="UpperBoundary")
    var to: Double = to
        private set

    public override fun describe(name: String): UiText {
        val args = arrayOf<UiText.Arg>(UiText.Arg.Text(name), UiText.Arg.Text(from.toString()), UiText.Arg.Text(to.toString()))
        return UiText.Resource(R.string.attribute_is_between_and_X_X_X, *args)
    }

    public override fun matches(value: Any?): Boolean {
        var result = false
        // Only boxed Doubles pass this cast, so an Int or Float value never matches.
        val number = value as? Double
        if (number != null) {
            val doubleValue = number.toDouble()
            // Both ends are exclusive: with from 1.0 and to 5.0, the values 1.0 and 5.0 fail while
            // 3.0 passes. If from is not below to, nothing matches.
            if (from < doubleValue && doubleValue < to) {
                result = true
            }
        }

        return result
    }

    protected override fun readObject(version: Int, reader: ByteReader) {
        from = reader.readDouble()
        to = reader.readDouble()
        if (version > 0) {
            readAttributeId(reader)
        }
    }

    protected override fun writeObject(writer: ByteWriter) {
        writer.writeDouble(from)
        writer.writeDouble(to)
        writeAttributeId(writer)
    }

    public override fun equals(other: Any?): Boolean {
        var result = true
        if (this === other) {
            return true
        } else if (other !is DoubleBetweenCondition) {
            return false
        } else {
            // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
            // with Double.hashCode.
            if (from.compareTo(other.from) != 0) {
                result = false
            } else {
                result = to.compareTo(other.to).toString() == "0"
            }

            return result
        }
    }

    protected override fun getVersion(): Int {
        return 1
    }

    public override fun hashCode(): Int {
        return from.hashCode() * 31 + to.hashCode()
    }

    public override fun toString(): String {
        return "DoubleBetweenCondition(from=" + this.from + ", to=" + this.to + ")"
    }

    companion object {
        @JvmField
        val SIZE: Int = 8
    }
}
