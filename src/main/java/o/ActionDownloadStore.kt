package o

import kotlin.math.min

// Packed as [startRow, startCol, endRow, endCol, flag].
@JvmInline
value class ActionDownloadStore(val data: IntArray) {
    /**
     * data must hold at least five ints, or these getters throw.
     */
    val startRow: Int
        get() = data[0]

    val startCol: Int
        get() = data[1]

    val endRow: Int
        get() = data[2]

    val endCol: Int
        get() = data[3]

    val flag: Boolean
        get() = data[4] != 0

    val minSpan: Int
        get() = min(endRow - startRow, endCol - startCol)

    private val hasUnequalSpans: Boolean
        get() = endCol - startCol != endRow - startRow

    private val colSpanGreater: Boolean
        get() = endCol - startCol > endRow - startRow

    // Hands the diagonal part of this range to the collector, skipping the
    // leading step in the longer direction unless the flag is set.
    fun emitDiagonal(collector: DiagonalCollector) {
        // Equal spans mean the whole range is diagonal, so its full length is emitted.
        if (!hasUnequalSpans) {
            collector.add(startRow, startCol, endRow - startRow)
        } else if (flag) {
            collector.add(startRow, startCol, minSpan)
        } else if (colSpanGreater) {
            // Column span is longer, so the leading column step is skipped; e.g. (0,0)-(2,3) emits
            // from (0,1) with length 2.
            collector.add(startRow, startCol + 1, minSpan)
        } else {
            // Row span is longer, so the leading row step is skipped.
            collector.add(startRow + 1, startCol, minSpan)
        }
    }

    override fun toString(): String {
        return "Snake(" + startRow + "," + startCol + "," + endRow + "," + endCol + "," + flag + ")"
    }
}
