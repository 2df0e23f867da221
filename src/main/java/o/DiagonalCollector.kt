package o

/**
 * Receives the diagonals of a diff: runs of [length] matching items that start at row [startRow]
 * and column [startCol].
 */
fun interface DiagonalCollector {
    fun add(startRow: Int, startCol: Int, length: Int)
}
