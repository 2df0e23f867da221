package o

import java.text.Normalizer
import app.Logger4

/**
 * String helper functions
 *
 */
object DigitPadder {

    /**
     * Returns the last index at which substring occurs, ignoring case,
     * or -1 if it does not occur or is empty.
     */
    fun String.indexOfIgnoreCase(substring: String): Int {
        if (substring.isEmpty()) return -1
        val firstUpperChar = substring[0].uppercaseChar()
        val firstLowerChar = substring[0].lowercaseChar()

        // Scanning from the end yields the last match; a substring longer than the receiver makes
        // the range empty, giving -1.
        for (index in this.length - substring.length downTo 0)
            // The cheap first-character test runs before the full regionMatches.
            if (this[index] == firstUpperChar || this[index] == firstLowerChar)
                if (this.regionMatches(index, substring, 0, substring.length, ignoreCase = true))
                    return index

        return -1
    }

    /**
     * Strips accents, turns punctuation into spaces, collapses repeated
     * spaces and trims the result.
     */
    fun CharSequence.normalize(): String {
        if (this.isBlank())
            return ""

        // NFD splits accented letters into base plus combining marks, which are then removed, so
        // "Café-au  lait!" becomes "Cafe au lait".
        return Normalizer
                .normalize(this, Normalizer.Form.NFD)
                .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                .replace("""[~!@#${'$'}%^&*()\-_+=`\|\\:;'<>,./?]""".toRegex(), " ")
                .replace("[ ]{2,}".toRegex(), " ")
                .trim { it <= ' ' }
    }

    fun Char.normalizeChar(): Char? {
        val normalized = Normalizer.normalize(this.toString(), Normalizer.Form.NFD)
        return if (normalized.isEmpty())
            null
        else
            normalized[0]
    }


    /** A formatted value without its redundant zeros ("2.00 km" gives "2 km"), as the map's labels show it. */
    fun pad(text: String): String = text.removeRedundantZeros()

    /**
     * If finalLength is not above the length, the range is empty and the string is returned
     * unchanged; "7".padLeft(3) gives "007".
     */
    fun String.padLeft(finalLength: Int): String {
        var zeros = ""

        for (index in 0..(finalLength - this.length - 1))
            zeros += "0"

        return "$zeros$this"
    }

    fun String.padToLength(length:Int): String {
        if (this.length > length)
            return this

        var result = this
        while (result.length < length)
            result = "0" + result

        return result
    }

    /**
     * Removes trailing zeros after the decimal separator of the first token,
     * and the separator itself when nothing is left after it.
     * Example: 1.10 will change to 1.1; 1.0 will change to 1
     */
    fun String.removeRedundantZeros(): String {
        var result = ""
        val splitToken:Char
        when {
            // A separator at position 0, as in ".5", is not handled and the string is returned as
            // is; '.' is preferred over ','.
            this.indexOf(".") > 0 -> splitToken = '.'
            this.indexOf(",") > 0 -> splitToken = ','
            else -> return this
        }

        // Blank splits are kept, so a double space yields three tokens and takes the warning path.
        val splits = this.splitOn(' ', true)
        if (splits.count() > 2) {
            Logger4.w("removeRedundantZeros($this), unsupported data format")
            return this
        }

        var firstToken = splits.first()
        var index = firstToken.length
        // Scanning back, each trailing '0' moves the cut left; reaching the separator cuts it too,
        // and any other char stops. "1.10 kg" gives "1.1 kg", and "1.0" gives "1".
        for (forIndex in firstToken.length-1 downTo 0) {
            when(firstToken[forIndex]) {
                '0' -> { index = forIndex }
                splitToken -> { index = forIndex; break }
                else -> break
            }
        }

        firstToken = firstToken.substring(0, index)
        splits[0] = firstToken

        splits.forEach {
            if (result.length > 0)
                result += " "
            result += it
        }

        return result
    }

    fun String.splitTrim(splitChar: Char): List<String> {
        // length is the last index; an empty string gives an empty range and an empty list.
        val length = this.length-1
        var lastSplit = 0
        val result = mutableListOf<String>()

        for (index in 0..length) {
            when (this[index]) {
                splitChar -> {
                    result += this.substring(lastSplit, index).trim { it <= ' ' }
                    lastSplit = index + 1
                }
            }

            when (index) {
                // The final segment is added at the last index, so "a," gives ["a", ""].
                length -> result += this.substring(lastSplit, length+1).trim { it <= ' ' }
            }
        }

        return result
    }


    /**
     * Splits a string on a given char
     *
     * @receiver The string to split
     * @property splitChar The character to split the String at
     * @property includeBlankSplits Specifies whether between "a,,c" there should be an empty item or not
     * @returns An array that contains the given splits
     */
    fun String.splitOn(splitChar: Char, includeBlankSplits: Boolean): Array<String> {
        if (this.length == 0)
            return emptyArray()

        var blankCurrent= false
        var lastBlank = false
        var lastSplit = 0
        val splits = ArrayList<String>()

        var index = 0
        while (index < this.length) {
            when (this[index]) {
                splitChar -> {
                    // blankCurrent is set once the current segment has a non-split char; with
                    // blank splits off, "a,,c" gives ["a", "c"], and with them on it gives ["a",
                    // "", "c"].
                    if (blankCurrent || includeBlankSplits) {
                        splits.add(this.substring(lastSplit, index))
                        blankCurrent = false
                        lastBlank = true
                    }
                    lastSplit = index + 1
                    index = lastSplit
                }
                else -> {
                    blankCurrent = true
                    lastBlank = false
                    index++
                }
            }
        }

        // With blank splits on, a trailing split char adds a final "".
        if (blankCurrent || (includeBlankSplits && lastBlank)) {
            splits.add(this.substring(lastSplit, index))
        }

        return splits.toTypedArray()
    }

    /** This object, as Java callers reach it. */
    @JvmField
    val instance: DigitPadder = this

    /**
     * How far [name] is from matching the search text [find]: the position where [find] first
     * occurs in it ignoring case (0 = the name starts with it), [Int.MAX_VALUE] when it does
     * not occur. Lower is the better match.
     */
    fun countMatches(name: String?, find: String?): Int {
        if (name == null || find.isNullOrEmpty()) {
            return Int.MAX_VALUE
        }
        val index = name.indexOf(find, ignoreCase = true)
        return if (index < 0) Int.MAX_VALUE else index
    }
}
