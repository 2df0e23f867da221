/*
 * Holds a single Boolean literal that a property value must equal, shows that test as localized
 * text, and reads and writes the literal in a binary stream after which the attribute id follows.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

data class BooleanEqualsCondition(
    @field:Element(name = "Literal")
    var value: Boolean = false
) : Condition() {

    companion object {
        const val VERSION: Int = 8
    }

    /**
     * Only a Boolean argument equal to the literal matches; null or any other type, such as the
     * string "true", gives false.
     */
    override fun matches(value: Any?): Boolean {
        return value is Boolean && value == this.value
    }

    override fun describe(propertyName: String): UiText {
        val arguments: Array<UiText.Arg> = arrayOf(
            UiText.Arg.Text(propertyName),
            UiText.Arg.Text(value.toString())
        )
        return UiText.Resource(
            R.string.attribute_equals_X_X, *arguments
        )
    }

    override fun readObject(version: Int, input: ByteReader) {
        value = input.readBoolean()
        // Version 0 streams end after the literal, so the attribute id is read only from version 1
        // on, which is what writeObject produces.
        if (version > 0) {
            readAttributeId(input)
        }
    }

    override fun writeObject(output: ByteWriter) {
        output.writeBoolean(value)
        writeAttributeId(output)
    }

    override fun getVersion(): Int {
        return 1
    }
}
