/*
 * Condition holding a text literal that matches only String values exactly equal to it, case
 * included. The literal maps to a Literal XML element and is stored in binary as a string followed
 * by the attribute id. describe fills a localized text with the attribute name and the literal.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

class TextMatchesCondition(value: String = "") : Condition() {
    @field:Element(name="Literal")
    var value: String = value
        private set

    public override fun describe(name: String): UiText {
        val args = arrayOf<UiText.Arg>(UiText.Arg.Text(name), UiText.Arg.Text(value))
        return UiText.Resource(R.string.attribute_equals_X_X, *args)
    }

    public override fun matches(value: Any?): Boolean {
        return value is String && value == this.value
    }

    protected override fun readObject(version: Int, reader: ByteReader) {
        this.value = reader.readString()
        // Version 0 data has no attribute id, so only later versions read one.
        if (version > 0) {
            readAttributeId(reader)
        }
    }

    protected override fun writeObject(writer: ByteWriter) {
        writer.writeString(value)
        writeAttributeId(writer)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else {
            return if (other !is TextMatchesCondition) false else value == other.value
        }
    }

    protected override fun getVersion(): Int {
        return 1
    }

    public override fun hashCode(): Int {
        return value.hashCode()
    }

    public override fun toString(): String {
        return "TextMatchesCondition(value=" + this.value + ")"
    }

    companion object {
        @JvmField
        val SIZE: Int = 8
    }
}
