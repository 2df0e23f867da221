package o

/**
 * Calculates the right padding of a line of text, which [WrapMode.offset] takes off the line's
 * descent.
 */
fun interface PaddingRight {
    fun calculate(canvas: Int, lineTop: Int, curLine: Int, lineEnd: Int, j: Int): Float
}
