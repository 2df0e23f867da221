/*
 * Condition that holds a date literal and matches only Dates strictly after it. The literal maps
 * to a Literal XML element and is stored in binary as its millisecond time followed by the
 * attribute id. describe fills a localized text with the attribute name and the date, formatted as
 * a medium date and a short time.
 */
package o

import java.text.DateFormat
import com.dradenia.locus.core.gis.R
import java.util.Date
import org.simpleframework.xml.Element

class DateAfterCondition(value: Date = Date()) : Condition() {
    @field:Element(name="Literal")
    var value: Date = value
        private set

    public override fun describe(name: String): UiText {
        val args = arrayOf<UiText.Arg>(UiText.Arg.Text(name), UiText.Arg.Text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(value)))
        return UiText.Resource(R.string.attribute_is_after_and_X_X, *args)
    }

    public override fun matches(value: Any?): Boolean {
        val date = value as? Date
        // Null values, non-Date values and dates equal to the literal never match.
        return date != null && date.after(this.value)
    }

    protected override fun readObject(version: Int, reader: ByteReader) {
        value = Date(reader.readLong())
        // Version 0 data carries no attribute id, so only later versions read one.
        if (version > 0) {
            readAttributeId(reader)
        }
    }

    protected override fun writeObject(writer: ByteWriter) {
        writer.writeLong(value.time)
        writeAttributeId(writer)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else {
            return if (other !is DateAfterCondition) false else value == other.value
        }
    }

    protected override fun getVersion(): Int {
        return 1
    }

    public override fun hashCode(): Int {
        return value.hashCode()
    }

    public override fun toString(): String {
        return "DateAfterCondition(value=" + this.value + ")"
    }

    companion object {
        @JvmField
        val SIZE: Int = 8
    }
}
