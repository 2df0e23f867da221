/*
 * Rebuilds an annotated string piece by piece. Every range boundary, plus 0 and the text length,
 * goes into a sorted set. The callback rewrites the text between each pair of neighbouring
 * boundaries. The running output length at each boundary is stored in an old-to-new offset map,
 * which the rebuilt ranges then read.
 */
package o

import java.util.SortedSet

/**
 * Rebuilds [annotatedString] by transforming the text between each pair of neighbouring
 * range boundaries and moving all ranges to the resulting offsets.
 */
fun transformSegments(
    annotatedString: AnnotatedString,
    segmentTransform: (String, Int, Int) -> String,
): AnnotatedString {
    // The set sorts the boundaries and drops duplicates, so text of length 10 with one span at
    // 2..5 gives {0, 2, 5, 10}.
    val uniqueIndices = sortedSetOf(0, annotatedString.text.length).apply {
        addRangeBounds(annotatedString.spanStylesOrNull, this)
        addRangeBounds(annotatedString.paragraphStylesOrNull, this)
        addRangeBounds(annotatedString.annotations, this)
    }
    var updatedText = ""
    val oldToNewMapping = mutableMapOf(0 to 0).apply {
        uniqueIndices.windowed(2) { segment: List<Int> ->
            updatedText += segmentTransform(
                annotatedString.text,
                segment[0],
                segment[1],
            )
            // If the piece 0..2 becomes four characters, boundary 2 maps to 4. The !! lookups
            // below succeed because each range start and end was added to the set.
            put(segment[1], updatedText.length)
        }
    }
    val updatedAnnotatedString = AnnotatedString(
        updatedText,
        (annotatedString.spanStylesOrNull)?.map {
            AnnotatedString.Range(
                it.item,
                oldToNewMapping[it.start]!!,
                oldToNewMapping[it.end]!!,
            )
        },
        (annotatedString.paragraphStylesOrNull)?.map {
            AnnotatedString.Range(
                it.item,
                oldToNewMapping[it.start]!!,
                oldToNewMapping[it.end]!!,
            )
        },
        (annotatedString.annotations)?.map {
            AnnotatedString.Range(
                it.item,
                oldToNewMapping[it.start]!!,
                oldToNewMapping[it.end]!!,
            )
        },
    )
    return updatedAnnotatedString
}

/**
 * A null list adds no boundaries.
 */
private fun addRangeBounds(ranges: List<AnnotatedString.Range<*>>?, set: SortedSet<Int>) {
    ranges?.forEach {
        set.add(it.start)
        set.add(it.end)
    }
}
