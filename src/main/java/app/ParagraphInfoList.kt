package app

/**
 * Find the paragraph whose index range contains [targetOffset].
 *
 * @return the index of that paragraph. If it does not exist, returns `-(insertion point) - 1`.
 */

fun List<ParagraphInfo>.findIndexByStartIndex(targetOffset: Int): Int {
    // Needs the list sorted by startIndex with no overlaps. endIndex is exclusive, so an empty
    // paragraph never matches.
    return binarySearch { paragraphInfo ->
        when {
            paragraphInfo.startIndex > targetOffset -> 1
            paragraphInfo.endIndex <= targetOffset -> -1
            else -> 0
        }
    }
}

/**
 * Find the paragraph whose vertical bounds contain [y].
 *
 * @return the index of that paragraph. If it does not exist, returns `-(insertion point) - 1`.
 */

fun List<ParagraphInfo>.findIndexByY(y: Float): Int {
    return binarySearch { paragraphInfo ->
        when {
            paragraphInfo.top > y -> 1
            // bottom is exclusive, so a y on a shared boundary goes to the lower paragraph.
            paragraphInfo.bottom <= y -> -1
            else -> 0
        }
    }
}

/**
 * Apply the given block to the non-empty paragraphs that have overlap with the given range.
 *
 * @param range the range for paragraphs. The order of start and end does not matter.
 */

inline fun List<ParagraphInfo>.forEachParagraphInRange(
    range: Long,
    block: (ParagraphInfo) -> Unit
) {
    val start = findIndexByStartIndex(PackedTextRange.min(range)).let { if (it < 0) -(it + 1) else it }
    for (index in start until this.size) {
        val paragraphInfo = this[index]

        // The list is sorted, so no later paragraph can overlap once one starts at or past this
        // end.
        if (paragraphInfo.startIndex >= PackedTextRange.max(range)) {
            break
        }

        // Empty paragraphs are skipped even when they sit inside the range.
        if (paragraphInfo.startIndex != paragraphInfo.endIndex) {
            block(paragraphInfo)
        }
    }
}

/**
 * Find the paragraph whose line range contains [targetLine].
 *
 * @return the index of that paragraph. If it does not exist, returns `-(insertion point) - 1`.
 */

fun List<ParagraphInfo>.findIndexByLine(targetLine: Int): Int {
    return binarySearch { paragraphInfo ->
        when {
            paragraphInfo.startLineIndex > targetLine -> 1
            // endLineIndex is exclusive, as endIndex is in findIndexByStartIndex.
            paragraphInfo.endLineIndex <= targetLine -> -1
            else -> 0
        }
    }
}
