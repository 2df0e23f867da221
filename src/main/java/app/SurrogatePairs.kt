/*
 * Reports whether two chars form a UTF-16 surrogate pair, with the high one first and the low one
 * second.
 */
package app

fun isSurrogatePair(highSurrogate: Char, lowSurrogate: Char) =
    checkSurrogatePair(highSurrogate, lowSurrogate)

private fun checkSurrogatePair(highSurrogate: Char, lowSurrogate: Char) =
    Character.isHighSurrogate(highSurrogate) && Character.isLowSurrogate(lowSurrogate)
