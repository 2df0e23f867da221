/*
 * Date condition that matches dates strictly between two bounds. It maps the bounds to XML,
 * describes them as localized text and stores them in a binary form. The binary layout is two
 * millisecond timestamps followed by the attribute id, written at version 1.
 */
package o

import java.text.DateFormat
import com.dradenia.locus.core.gis.R
import java.util.Date
import org.simpleframework.xml.Element
import org.simpleframework.xml.Path

class DateBetweenCondition(
    from: Date = Date(),
    to: Date = Date()
) : Condition() {

    /**
     * Both bounds use the element name Literal, and only their paths, LowerBoundary and
     * UpperBoundary, tell them apart.
     */
    @field:Element(name = "Literal")
    @field:Path(value = "LowerBoundary")
    var from: Date = from
        private set

    @field:Element(name = "Literal")
    @field:Path(value = "UpperBoundary")
    var to: Date = to
        private set

    override fun describe(attribute: String): UiText {
        // Each bound is formatted with a medium date and a short time in the default locale.
        return UiText.Resource(R.string.attribute_is_between_and_X_X_X,
            UiText.Arg.Text(attribute),
            UiText.Arg.Text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(from)),
            UiText.Arg.Text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(to)))
    }

    override fun readObject(version: Int, r: ByteReader) {
        from = Date(r.readLong())
        to = Date(r.readLong())
        // Version 0 data ends after the two timestamps, so the attribute id is read only from
        // version 1 on.
        if (version > 0) {
            readAttributeId(r)
        }
    }

    override fun writeObject(w: ByteWriter) {
        // The order here must match readObject: from, then to, then the attribute id.
        w.writeLong(from.time)
        w.writeLong(to.time)
        writeAttributeId(w)
    }

    override fun matches(o: Any?): Boolean {
        val date = o as? Date
        // Both bounds are exclusive: with from 10:00 and to 12:00, a date of 11:00 matches, but
        // 10:00 or 12:00 does not. A null value or one that is not a Date never matches.
        return date != null && from.before(date) && date.before(to)
    }

    override fun getVersion(): Int {
        return 1
    }

    override fun equals(other: Any?): Boolean {
        // Only the two bounds are compared.
        if (this === other) return true
        if (other !is DateBetweenCondition) return false

        if (from != other.from) return false
        if (to != other.to) return false

        return true
    }

    override fun hashCode(): Int {
        // Built from the same two bounds that equals compares, so equal conditions hash alike.
        return from.hashCode() * 31 + to.hashCode()
    }

    override fun toString(): String {
        return "DateBetweenCondition(from=$from, to=$to)"
    }
}
