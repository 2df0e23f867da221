/*
 * Condition that matches when a tested value is a String equal to the stored enumeration id. The
 * id maps to the XML Literal element, and binary streams carry it followed by the attribute id.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

class EnumerationEqualsCondition(
        @field:Element(name = "Literal")
        private var enumerationId: String = ""
) : Condition() {

    override fun describe(id: String): UiText {
        return UiText.Resource(R.string.attribute_equals_X_X,
                UiText.Arg.Text(id),
                UiText.Arg.Text(enumerationId))
    }

    override fun matches(value: Any?): Boolean {
        // A non-String input casts to null, and null never equals the non-null enumerationId, so
        // it gives false.
        return (value as? String) == enumerationId
    }

    override fun readObject(version: Int, ois: ByteReader) {
        enumerationId = ois.readString()

        // Version 0 streams hold only the id string, so the attribute id is read only from version
        // 1 on.
        if (version > 0) {
            readAttributeId(ois)
        }
    }

    override fun writeObject(oos: ByteWriter) {
        oos.writeString(enumerationId)
        writeAttributeId(oos)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnumerationEqualsCondition) return false

        // Equality compares enumerationId alone, the same field hashCode uses.
        if (enumerationId != other.enumerationId) return false

        return true
    }

    override fun getVersion(): Int = VERSION

    override fun hashCode(): Int {
        return enumerationId.hashCode()
    }

    override fun toString(): String {
        return "EnumerationEqualsCondition(enumerationId=$enumerationId)"
    }


    companion object {

        private const val VERSION = 1

        const val MAX_SIZE = 8
    }
}
