package o

import kotlin.math.min

/**
 * Filter used to prepare content of range based on selected (excluded) items and selection (included)
 * items. Whatever is out of range, is not affected.
 */
fun filterRangeIndexes(list: ListLayout, excluded: ItemRanges, included: Selection): List<Int> {
    // don't continue if we don't have excluded and included list
    if (!included.hasSelection() && excluded.isEmpty()) {
        return emptyList()
    }

    val response = ArrayList<Int>()

    // first prepare included range
    val includedRange = if (included.hasSelection()) {
        // get correct start and end value
        val start = included.start()
        // End is clamped to the last list index. For example, a selection of 5..20 on a list of 10
        // gives 5..9.
        val end = min(included.end(), list.count() - 1)
        // build range
        IntRange(start, end)
    } else {
        // empty range, skip included records
        IntRange.EMPTY
    }

    // add mapped indexes that are outside the included range and inside the list
    for (itemRange in excluded) {
        val realIndex = IndexMapper.map(list, itemRange.start(), itemRange.end())
        // Mapped indexes that fall inside the included range are skipped, so no index appears
        // twice. Indexes from excluded come first, then the included ones in ascending order.
        if (realIndex !in includedRange && realIndex >= 0 && realIndex < list.count()) {
            response.add(realIndex)
        }
    }

    // finally add included records
    for (index in includedRange) {
        response.add(index)
    }

    return response
}
