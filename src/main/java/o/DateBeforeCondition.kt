/*
 * A filter condition that accepts only dates strictly earlier than a stored date. It also
 * describes itself as UI text and reads and writes that date through a versioned byte stream.
 */
package o

import java.text.DateFormat
import java.util.Date
import org.simpleframework.xml.Element
import com.dradenia.locus.core.gis.R

/**
 * Condition matching dates that lie before [value].
 */
class DateBeforeCondition @JvmOverloads constructor(
    /** The value for the operation. */
    @field:Element(name = "Literal")
    var value: Date = Date()
) : Condition() {

    /**
     * Fills the resource string with the prefix, then the date in short date-time form for the
     * default locale.
     */
    override fun describe(prefix: String): UiText {
        val content = arrayOf<UiText.Arg>(
            UiText.Arg.Text(prefix),
            UiText.Arg.Text(
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(value)
            )
        )
        return UiText.Resource(R.string.attribute_is_before_and_X_X, *content)
    }

    /**
     * Null or non-Date input gives false, and an equal date also fails because before() is strict.
     */
    override fun matches(v: Any?): Boolean {
        return (v as? Date)?.before(value) ?: false
    }

    override fun getVersion(): Int = 1

    /**
     * Reads in the same order writeObject writes: the millisecond time first, then the attribute
     * id.
     */
    override fun readObject(version: Int, oin: ByteReader) {
        value = Date(oin.readLong())
        // Version 0 data holds only the date, so the attribute id is read only for later versions.
        if (version > 0) {
            readAttributeId(oin)
        }
    }

    override fun writeObject(oos: ByteWriter) {
        oos.writeLong(value.time)
        writeAttributeId(oos)
    }

    /**
     * Only the date is compared, so two conditions with different attribute ids are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateBeforeCondition) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "DateBeforeCondition(value=$value)"
    }

    companion object
}
