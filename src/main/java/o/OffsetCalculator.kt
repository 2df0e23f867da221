package o

fun interface OffsetCalculator {
    /**
     * @param layoutSize - the size of the viewport of the lane.
     * @param itemSize - the size of the item.
     * @param beforeContentPadding - the length of a start content padding
     * @param afterContentPadding - the length of an end content padding
     * @param itemIndex - index of the item, for which we need to calculate an offset.
     * @return - an offset of an item from the start of the lane.
     */
    fun position(
        layoutSize: Int,
        itemSize: Int,
        beforeContentPadding: Int,
        afterContentPadding: Int,
        itemIndex: Int
    ): Int

    companion object {
        /**
         * Default implementation of the OffsetCalculator that center-positions items in the lane.
         */
        val Default: OffsetCalculator = OffsetCalculator { layoutSize, itemSize, startSize, endSize, _ ->
            (layoutSize - startSize - endSize) / 2 - itemSize / 2
        }
    }
}
