/*
 * Reports whether text is subject to letter spacing at a non-zero width, and estimates the widest
 * unbreakable segment of a text. widestWordWidth walks line-break boundaries for the paint's
 * locale and keeps the ten segments with the most characters in a min-heap. It then measures only
 * those segments with Layout.getDesiredWidth.
 */
package app

import android.text.Layout
import android.text.Spanned
import android.text.TextPaint

import java.text.BreakIterator
import java.util.PriorityQueue

object TextMeasureUtils {

    /**
     * Returns exactly what isBreakable returns.
     */
    fun check(width: Float, text: CharSequence, paint: TextPaint): Boolean {
        if (isBreakable(width, text, paint)) {
            return true
        }

        return false
    }

    /**
     * Measure the widest of the longest line-break segments of the text.
     */
    fun widestWordWidth(text: CharSequence, paint: TextPaint): Float {
        val breakIterator = BreakIterator.getLineInstance(paint.textLocale)
        breakIterator.setText(CharSequenceCharacterIterator(text, 0, text.length))

        // Only this many segments are measured, so a short but wide segment outside the ten
        // longest by character count is not considered.
        val greatestWordsSize = 10

        // head of the queue is the shortest of the kept segments
        val priorityQueue = PriorityQueue<Pair<Int, Int>>(greatestWordsSize) { left, right -> left compareWidths right }

        var start = 0
        var end = breakIterator.next()

        while (end != BreakIterator.DONE) {
            if (priorityQueue.size < greatestWordsSize) {
                priorityQueue.add(Pair(first = start, second = end))
            } else {
                val lowest = priorityQueue.peek()

                // Replaces the shortest kept segment only when the new one is strictly longer, so
                // ties keep the earlier segment.
                if (lowest != null && lowest.compareWidths(Pair(first = start, second = end)) < 0) {
                    priorityQueue.poll()
                    priorityQueue.add(Pair(start, end))
                }
            }

            start = end
            end = breakIterator.next()
        }

        var widestWordSize = 0f

        priorityQueue.forEach {
            widestWordSize = kotlin.math.max(widestWordSize, Layout.getDesiredWidth(text, it.first, it.second, paint))
        }
        return widestWordSize
    }

    /**
     * Compares by character count, not pixel width: (0,3) against (3,7) gives 3 - 4 = -1.
     */
    private infix fun Pair<Int, Int>.compareWidths(other: Pair<Int, Int>): Int =
        ((second - first) - (other.second - other.first))

    // true for a non-zero width when the text has a spacing span or the paint uses letter spacing
    private fun isBreakable(width: Float, text: CharSequence, paint: TextPaint): Boolean {
        if (width == 0f) {
            return false
        }

        // Plain text, or spanned text without either spacing span, falls back to the paint's
        // letterSpacing.
        if (
            text !is Spanned ||
            (
                !SpanUtils.hasSpan(text, LetterSpacingSpan::class.java) &&
                        !SpanUtils.hasSpan(text, LetterSpacingScaleSpan::class.java)
                )
        ) {
            if (paint.letterSpacing == 0f) {
                return false
            }
        }

        return true
    }
}
