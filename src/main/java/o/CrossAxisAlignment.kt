package o

import androidx.compose.ui.Alignment

/**
 * How a child of a row or column is placed across the layout's main axis: vertically in a row,
 * horizontally in a column (see [RowColumnParentData]).
 */
sealed class CrossAxisAlignment {

    /**
     * Across a column: the child is placed by the given horizontal [alignment].
     */
    class Horizontal(val alignment: Alignment.Horizontal) : CrossAxisAlignment()

    /**
     * Across a row: the child is placed by the given vertical [alignment].
     */
    class Vertical(val alignment: Alignment.Vertical) : CrossAxisAlignment()
}
