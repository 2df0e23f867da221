/*
 * String checks for letters, digits and numbers, plus substring search and shortening with an
 * ellipsis. The search functions build on DigitPadder's indexOfIgnoreCase and normalize, so
 * matching ignores case and can also ignore accents and punctuation.
 */
package o

import o.DigitPadder.indexOfIgnoreCase
import o.DigitPadder.normalize

/**
 * True if the string contains an ASCII letter.
 */
fun String.hasLetter(): Boolean {
    return Regex(".*[A-Za-z].*").matches(this)
}
fun String.hasDigit(): Boolean {
    return Regex(".*[0-9].*").matches(this)
}

// Int.MIN_VALUE serves as the "not parsable" marker
fun String.isInt():Boolean {
    return IntParser.parseInt(this, Int.MIN_VALUE)!=Int.MIN_VALUE
}
fun String.isNumber():Boolean {
    return IntParser.parseDouble(this).isValidNumber()
}

/** Same as [isNumber]. */
fun String.isNumeric(): Boolean = isNumber()

/**
 * Both branches ignore case; the flag only adds normalization. An empty search never matches,
 * because indexOfIgnoreCase returns -1 for it.
 */
fun String.containsText(search:String, ignoreCaseAndAccent:Boolean = false):Boolean{
   return if (ignoreCaseAndAccent)
       this.normalize().indexOfIgnoreCase(search.normalize())>=0
    else
       this.indexOfIgnoreCase(search)>=0
}

fun String.contains(search: String):Boolean{
    return this.containsText(search)
}

infix fun String.equalsIgnoreCase(param: String?): Boolean {
    return this.equals(param, ignoreCase = true)
}

/**
 * Keeps maxLength/2 characters from each end around " …": "abcdefghij" with maxLength 4 gives "ab
 * …ij".
 */
fun CharSequence.ellipsize(maxLength: Int): CharSequence{
    if (this.length > maxLength) {
        val length = StringBuilder().apply {
            append(this@ellipsize.subSequence(0, maxLength/2).toString())
            append(" …")
            append(this@ellipsize.subSequence(this@ellipsize.length-maxLength/2, this@ellipsize.length).toString())
        }
    return length
    }else
        return this
}

fun String.containsNormalized(search:String, ignoreCase:Boolean = true):Boolean{
    return this.normalize().contains(search.normalize(), ignoreCase)
}
