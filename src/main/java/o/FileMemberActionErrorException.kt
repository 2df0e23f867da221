package o

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Span which sets the underline and strike-through state of the text.
 */
class FileMemberActionErrorException(
    private val underline: Boolean,
    private val strikethrough: Boolean) : CharacterStyle() {

    /**
     * Both flags are always assigned, so false clears underline or strike-through left on the
     * paint by an earlier span.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.isUnderlineText = underline
        textPaint.isStrikeThruText = strikethrough
    }
}
