@file:JvmName("LayoutPositions")

package o

/**
 * Pack position computed for given index together with value of its group into single value.
 */
fun getTime(layout: IndexedLayout, index: Int, primary: Boolean, inverted: Boolean): Long {
    val timeStart = layout.getIndex(index)
    return packPosition(getFactor(layout, index, primary, inverted), layout.valueAt(timeStart))
}

/**
 * Get position for given index. Index itself is checked when exactly one of flags is set,
 * otherwise the previous one.
 */
fun getFactor(layout: IndexedLayout, index: Int, primary: Boolean, inverted: Boolean): Float {
    // Exactly one flag set checks the index itself. Otherwise the previous index is checked,
    // clamped at 0. For example, index 5 with both flags false checks 4, and index 0 checks 0.
    val lastSegmentIndex = layout.segmentAt(if (primary && !inverted || !primary && inverted) {
        index
    } else {
        Math.max(index - 1, 0)
    })
    val isLastItem = lastSegmentIndex == layout.getItemIndex(index)
    return layout.positionAt(index, isLastItem)
}
