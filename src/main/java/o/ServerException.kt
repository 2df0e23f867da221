/*
 * Selects the placeholder ranges that fall within a paragraph span and rebases them to the
 * paragraph start. Ranges that cross the span's edges are rejected with IllegalArgumentException.
 */
package o

object ServerException {
    fun placeholdersFor(
        list: List<TextRanges.Range<DeleteManualContactsErrorException>>,
        start: Int,
        end: Int
    ): List<TextRanges.Range<DeleteManualContactsErrorException>> {
        return collectPlaceholders(list, start, end)
    }

    // Keeps the ranges touching [start, end] and makes them relative to start.
    private fun collectPlaceholders(
        list: List<TextRanges.Range<DeleteManualContactsErrorException>>,
        start: Int,
        end: Int
    ): List<TextRanges.Range<DeleteManualContactsErrorException>> {
        val inRange = ArrayList<TextRanges.Range<DeleteManualContactsErrorException>>(
            list.size
        )

        // Intersection is checked first, so ranges wholly outside the span are dropped without
        // error, and an empty input gives an empty list.
        list.filterTo(inRange) {
            RangeMath.intersects(
                start,
                end,
                it.start(),
                it.read()
            )
        }

        val shifted = ArrayList<TextRanges.Range<DeleteManualContactsErrorException>>(
            inRange.size
        )

        inRange.mapTo(shifted) {
            // Example: with start 10 and end 20, range 12..15 becomes 2..5, while 18..25
            // intersects but extends past end and throws.
            if (!(start <= it.start() && it.read() <= end)) {
                throw IllegalArgumentException("placeholder can not overlap with paragraph.".toString())
            }
            TextRanges.Range(
                it.item(),
                it.start() - start,
                it.read() - start
            )
        }

        return shifted
    }
}
