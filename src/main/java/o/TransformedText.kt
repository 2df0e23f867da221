/*
 * Pairs transformed rich text with the offset mapping between original and transformed positions,
 * giving it value equality over exactly those two fields.
 */
package o

import androidx.compose.ui.text.AnnotatedString as RichText
import androidx.compose.ui.text.input.OffsetMapping as TextOffsetMapping

class TransformedText(
    val text: RichText,
    val offsetMapping: TextOffsetMapping,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TransformedText) {
            return false
        }
        if (text != other.text) {
            return false
        }
        if (offsetMapping != other.offsetMapping) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the two field hashes as text hash times 31 plus mapping hash, consistent with
        // equals comparing the same two fields.
        return text.hashCode() * 31 + offsetMapping.hashCode()
    }

    override fun toString(): String {
        return "TransformedText(text=$text, offsetMapping=$offsetMapping)"
    }
}
