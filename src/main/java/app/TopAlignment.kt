/*
 * Three alignments along the top edge: left, right and middle.
 */
package app

enum class TopAlignment {
    TopLeft,
    TopRight,
    TopMiddle,
}
