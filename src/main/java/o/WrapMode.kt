package o

/**
 * Computes [lineDescent] reduced by the value calculated by [right].
 */
object WrapMode {

    @JvmStatic
    fun offset(canvas: Int, curLine: Int, lineEnd: Int, lineTop: Int, lineDescent: Int, j: Int, right: PaddingRight): Float {
        // calculate receives lineTop before curLine, unlike this method's parameter order.
        return lineDescent - right.calculate(canvas, lineTop, curLine, lineEnd, j)
    }

}
