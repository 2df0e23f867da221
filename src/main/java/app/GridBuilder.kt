/*
 * Collects grid layout items in insertion order through chained add calls, each returning the same
 * builder; getItems hands out the backing list itself, so later adds show up in it.
 */
package app

class GridBuilder {

    /**
     * Capacity 32 only presizes the list; it still grows past that.
     */
    private val items = ArrayList<GridItem>(32)

    fun getItems(): List<GridItem> {
        return items
    }

    fun addPacked(): GridBuilder {
        items.add(GridItem.Packed)
        return this
    }

    fun addColumns(column: Float, padding: Float): GridBuilder {
        items.add(
            GridItem.Columns(
            cardColumnCount = column,
            padding = padding
        )
        )
        return this
    }

    fun addFixedWidth(columnWidth: Float, aspectRatio: Float): GridBuilder {
        items.add(
            GridItem.FixedWidth(
            columnWidth = columnWidth,
            aspectRatio = aspectRatio
        )
        )
        return this
    }

}
