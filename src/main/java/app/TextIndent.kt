/*
 * Holds the first-line and other-line indents as TextUnit values, 0.sp by default, with equality
 * and hash based on both.
 */
package app

class TextIndent(
    val firstLine: Long = 0.sp,
    val restLine: Long = 0.sp
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is TextIndent -> false
        !TextUnit.areEqual(firstLine, other.firstLine) -> false
        !TextUnit.areEqual(restLine, other.restLine) -> false
        else -> true
    }

    override fun hashCode(): Int {
        var result: Int = TextUnit.hash(firstLine)
        result = 31 * result + TextUnit.hash(restLine)
        return result
    }

    override fun toString(): String {
        return "TextIndent(firstLine=${TextUnit.asString(firstLine)}, restLine=${TextUnit.asString(restLine)})"
    }

    companion object
    {
        // A single shared zero instance, which zero() returns.
        private val ZERO = TextIndent(0.sp, 0.sp)

        fun zero(): TextIndent {
            return ZERO
        }
    }
}
