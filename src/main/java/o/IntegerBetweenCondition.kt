/*
 * Holds an integer range that is read from XML through the annotated fields or from a binary
 * stream, and that can be written back, shown as a localized sentence, or tested against a value.
 * Both the stream pair and the text rely on the bounds being stored as from first, then to.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element
import org.simpleframework.xml.Path

class IntegerBetweenCondition(from: Int = 0, to: Int = 0) : Condition() {

    // lower boundary in between test
    @field:[Element(name = "Literal")
    Path("LowerBoundary")]
    var from: Int = from
        private set

    // upper boundary in between test
    @field:[Element(name = "Literal")
    Path("UpperBoundary")]
    var to: Int = to
        private set

    override fun getVersion(): Int = 1

    /**
     * The two ints must be read in the same order writeObject writes them; the trailing attribute
     * id is read only when count is above zero.
     */
    override fun readObject(count: Int, o: ObjectReader) {

        from = o.readInt()
        to = o.readInt()

        // parse remaining
        if (count > 0) {
            readAttributeId(o)
        }
    }

    override fun writeObject(o: ObjectWriter) {
        o.writeInt(from)
        o.writeInt(to)

        writeAttributeId(o)
    }

    override fun describe(conditionName: String): UiText {
        val parameters = arrayOf<UiText.Arg>(UiText.Arg.Text(conditionName),
                UiText.Arg.Text(Integer.toString(from)),
                UiText.Arg.Text(Integer.toString(to)))
        return UiText.Resource(R.string.attribute_is_between_and_X_X_X, *parameters)
    }

    override fun matches(o: Any?): Boolean {
        if (o !is Int) {
            return false
        }
        val value = o
        // Both bounds are exclusive: with from=1 and to=5, values 2, 3 and 4 match, but 1 and 5 do
        // not.
        return from < value && value < to
    }

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        if (`object` !is IntegerBetweenCondition) {
            return false
        }
        return from == `object`.from && to == `object`.to
    }

    override fun hashCode(): Int {
        // Example: from=2 and to=3 give 31*2+3 = 65.
        var result = from
        result = 31 * result + to
        return result
    }

    override fun toString(): String {
        return "IntegerBetweenCondition(from=" + from +
                ", to=" + to +
                ")"
    }

    companion object
}
