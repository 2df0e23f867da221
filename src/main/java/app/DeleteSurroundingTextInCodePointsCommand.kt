package app

/**
 * An [EditCommand] that deletes the text around the cursor with character counting
 * in Unicode code points.
 *
 * Given a text "ABC|DEF" where the cursor is at the position "|", issuing
 * `DeleteSurroundingTextInCodePointsCommand(2, 3)` deletes 2 code points before the
 * cursor, and 3 code points after the cursor. The text will become "A".
 *
 * A surrogate pair counts as 1 while deleting. Deletion stops at the start or end
 * of the text.
 *
 * @param lengthBeforeCursor The length of text before the cursor to be deleted in code points.
 * Can not be negative.
 * @param lengthAfterCursor The length of text after the cursor to be deleted in code points.
 * Can not be negative.
 */
class DeleteSurroundingTextInCodePointsCommand(
    private val lengthBeforeCursor: Int,
    private val lengthAfterCursor: Int
) : EditCommand {
    init {
        require(lengthBeforeCursor >= 0 && lengthAfterCursor >= 0) {
            "Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, " +
                "were $lengthBeforeCursor and $lengthAfterCursor respectively."
        }
    }

    override fun edit(buffer: EditBuffer) {
        var beforeLength = 0
        var afterLength = 0
        // Counts chars, not code points. For "A😀|B" the cursor is at 3, and one code point before
        // it gives beforeLength 2, because chars 1 and 2 form a surrogate pair.
        for (i in 0 until lengthBeforeCursor) {
            beforeLength++
            if (buffer.selectionStart > beforeLength &&
                Surrogates.isSurrogatePair(
                    buffer.charAt(buffer.selectionStart - beforeLength - 1),
                    buffer.charAt(buffer.selectionStart - beforeLength)
                )
            ) {
                beforeLength++
            }
            // Stops once the count reaches the start of the text.
            if (beforeLength == buffer.selectionStart) break
        }

        for (i in 0 until lengthAfterCursor) {
            afterLength++
            if (buffer.selectionEnd + afterLength < buffer.length &&
                Surrogates.isSurrogatePair(
                    buffer.charAt(buffer.selectionEnd + afterLength - 1),
                    buffer.charAt(buffer.selectionEnd + afterLength)
                )
            ) {
                afterLength++
            }
            // Stops once the count reaches the end of the text.
            if (buffer.selectionEnd + afterLength == buffer.length) break
        }

        // The text after the cursor is deleted first, so selectionStart still points to the same
        // place for the second delete.
        buffer.delete(buffer.selectionEnd, buffer.selectionEnd + afterLength)
        buffer.delete(buffer.selectionStart - beforeLength, buffer.selectionStart)
    }

    /**
     * Two commands are equal when both lengths match; the buffer plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteSurroundingTextInCodePointsCommand) return false

        if (this.lengthBeforeCursor != other.lengthBeforeCursor) return false
        if (this.lengthAfterCursor != other.lengthAfterCursor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lengthBeforeCursor
        result = 31 * result + lengthAfterCursor
        return result
    }

    override fun toString(): String =
        "DeleteSurroundingTextInCodePointsCommand(lengthBeforeCursor=$lengthBeforeCursor, " +
            "lengthAfterCursor=$lengthAfterCursor)"
}
