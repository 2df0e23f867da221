package app

/**
 * One column definition of a grid, as `GridBuilder` lists them: packed cells, a number of card
 * columns with their padding, or columns of a fixed width and aspect ratio.
 */
sealed class GridItem {

    /** Cells packed side by side, as many as fit. */
    object Packed : GridItem()

    /** [cardColumnCount] columns of cards, [padding] between them. */
    data class Columns(val cardColumnCount: Float, val padding: Float) : GridItem()

    /** Columns [columnWidth] wide whose cells keep [aspectRatio] (width to height). */
    data class FixedWidth(val columnWidth: Float, val aspectRatio: Float) : GridItem()
}
