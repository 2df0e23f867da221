/*
 * Answers true or false for the span of text given by start and count.
 */
package app

interface TextRangeCheck {
    fun test(text: CharSequence, start: Int, count: Int): Boolean
}
