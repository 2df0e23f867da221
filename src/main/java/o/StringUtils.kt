package o

import android.widget.TextView

/**
 * Checks and small operations on texts. A null text counts as empty.
 */
object StringUtils {

    // EMPTINESS

    /** True if [text] is null or has no characters. */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    /** [text] with a space on each side, as a label on the map is shown. */
    fun pad(text: String): String = " $text "

    /** True when [text] is one digit (the id of a satellite system closing an NMEA sentence). */
    fun isValidMode(text: CharSequence?): Boolean = text != null && text.length == 1 && text[0].isDigit()

    @JvmStatic
    fun isEmptyText(text: CharSequence?): Boolean = isEmpty(text)

    /** True if [text] has at least one character. */
    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    @JvmStatic
    fun isNonEmpty(text: CharSequence?): Boolean = isNotEmpty(text)

    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = isNotEmpty(text)

    /** True if [value] is a finite number. */
    @JvmStatic
    fun isValid(value: Double): Boolean = !value.isNaN() && !value.isInfinite()

    /** The number in [text], NaN if there is none (0 for an empty text when [emptyIsZero]). */
    @JvmStatic
    fun readDouble(text: TextView, emptyIsZero: Boolean): Double {
        val s = text.text.toString().trim().replace(',', '.')
        if (s.isEmpty()) return if (emptyIsZero) 0.0 else Double.NaN
        return s.toDoubleOrNull() ?: Double.NaN
    }

    @JvmStatic
    fun hasValue(text: CharSequence?): Boolean = isNotEmpty(text)

    @JvmStatic
    fun isPresent(text: CharSequence?): Boolean = isNotEmpty(text)

    /** [text] itself if it has characters, null otherwise. */
    @JvmStatic
    fun nonEmptyOrNull(text: String?): String? = if (isEmpty(text)) null else text

    /** True if [text] is null or holds only white space. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    /** True if [text] holds something else than white space. */
    @JvmStatic
    fun isNotBlank(text: CharSequence?): Boolean = !isBlank(text)

    /** True if [text] holds at least one character. */
    @JvmStatic
    fun hasContent(text: CharSequence?): Boolean = isNotEmpty(text)

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = isNotBlank(text)

    // COMPARISON

    /** True if both texts are equal (both null counts as equal). */
    @JvmStatic
    @JvmOverloads
    fun equals(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean {
        if (text1 == null || text2 == null) {
            return text1 == null && text2 == null
        }
        return text1.toString().equals(text2.toString(), ignoreCase)
    }

    @JvmStatic
    @JvmOverloads
    fun isEqual(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        equals(text1, text2, ignoreCase)

    @JvmStatic
    @JvmOverloads
    fun isSame(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        equals(text1, text2, ignoreCase)

    @JvmStatic
    @JvmOverloads
    fun same(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        equals(text1, text2, ignoreCase)

    @JvmStatic
    @JvmOverloads
    fun areEqual(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        equals(text1, text2, ignoreCase)

    @JvmStatic
    @JvmOverloads
    fun matches(text1: CharSequence?, text2: CharSequence?, ignoreCase: Boolean = false): Boolean =
        equals(text1, text2, ignoreCase)

    /** Order of two texts; a null text comes first. */
    @JvmStatic
    @JvmOverloads
    fun compare(text1: String?, text2: String?, ignoreCase: Boolean = false): Int {
        if (text1 == null || text2 == null) {
            return if (text1 == null) (if (text2 == null) 0 else -1) else 1
        }
        return text1.compareTo(text2, ignoreCase)
    }

    // PARTS

    /** True if [text] holds [part]. */
    @JvmStatic
    @JvmOverloads
    fun contains(text: CharSequence?, part: CharSequence?, ignoreCase: Boolean = false): Boolean {
        if (text == null || part == null) {
            return false
        }
        return text.contains(part, ignoreCase)
    }

    @JvmStatic
    @JvmOverloads
    fun containsText(text: CharSequence?, part: CharSequence?, ignoreCase: Boolean = false): Boolean =
        contains(text, part, ignoreCase)

    @JvmStatic
    fun containsIgnoreCase(text: CharSequence?, part: CharSequence?): Boolean =
        contains(text, part, true)

    /** True if [text] starts with [prefix] (same as [startsWith]). */
    fun matchesPrefix(text: String?, prefix: String?, ignoreCase: Boolean = false): Boolean =
        startsWith(text, prefix, ignoreCase)

    /** True if [text] starts with [prefix]. */
    @JvmStatic
    @JvmOverloads
    fun startsWith(text: String?, prefix: String?, ignoreCase: Boolean = false): Boolean {
        if (text == null || prefix == null) {
            return false
        }
        return text.startsWith(prefix, ignoreCase)
    }

    /** True if [text] ends with [suffix]. */
    @JvmStatic
    @JvmOverloads
    fun endsWith(text: String?, suffix: String?, ignoreCase: Boolean = false): Boolean {
        if (text == null || suffix == null) {
            return false
        }
        return text.endsWith(suffix, ignoreCase)
    }

    @JvmStatic
    @JvmOverloads
    fun hasSuffix(text: String?, suffix: String?, ignoreCase: Boolean = false): Boolean =
        endsWith(text, suffix, ignoreCase)

    /** Parts of [text] between the [separator]s. */
    @JvmStatic
    fun split(text: String, separator: String): List<String> = text.split(separator)

    /** [text1] followed by [text2]. */
    @JvmStatic
    fun concat(text1: String?, text2: String?): String = (text1 ?: "") + (text2 ?: "")

    // NUMBERS

    /** Number written in [text], null if it holds none. */
    @JvmStatic
    fun parseFloatOrNull(text: CharSequence?): Float? = text?.toString()?.trim()?.toFloatOrNull()

    /** Number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseDouble(text: CharSequence?): Double = text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0

    /** Number written in the text of [view], 0 if it holds none. */
    @JvmStatic
    fun parseDouble(view: TextView): Double = parseDouble(view.text)

    /** Whole number written in [text], 0 if it holds none. */
    @JvmStatic
    fun parseInt(text: CharSequence?): Int = text?.toString()?.trim()?.toIntOrNull() ?: 0

    /** True if [text] is "true" (in any case). */
    @JvmStatic
    fun parseBoolean(text: String?): Boolean = text.toBoolean()

    // TEXT VIEWS

    /** Text of [view], trimmed if [trim]. */
    @JvmStatic
    @JvmOverloads
    fun getText(view: TextView, trim: Boolean = true): String {
        val text = view.text.toString()
        return if (trim) text.trim() else text
    }

    @JvmStatic
    fun getTrimmedText(view: TextView): String = getText(view, true)

    @JvmStatic
    fun getTrimmed(view: TextView): String = getText(view, true)

    /** Text of [view] (trimmed if [trim]), null if it is empty. */
    @JvmStatic
    @JvmOverloads
    fun getTextOrNull(view: TextView, trim: Boolean = true): String? = nonEmptyOrNull(getText(view, trim))

    @JvmStatic
    fun getNonEmptyText(view: TextView): String? = getTextOrNull(view, false)

    @JvmStatic
    fun getNonBlankText(view: TextView): String? = getTextOrNull(view, true)

    @JvmStatic
    fun getValidValue(view: TextView): String? = getTextOrNull(view, true)

    /** Trimmed text of [view]; null instead of an empty text if [withNull]. */
    @JvmStatic
    fun getValue(view: TextView, withNull: Boolean): String? {
        val text = getText(view, true)
        return if (withNull && text.isEmpty()) null else text
    }

    /** Throw a NullPointerException with [message] if [value] is null. */
    @JvmStatic
    fun validateNotNull(value: Any?, message: String) {
        if (value == null) {
            throw NullPointerException(message)
        }
    }

    /** Shows [message] as the error of the input [textView] (and focuses it). */
    fun showError(textView: android.widget.TextView, message: CharSequence) {
        textView.error = message
        textView.requestFocus()
    }

    /** [parseDouble] of a view's text; 0 for no view. */
    @Suppress("CONFLICTING_OVERLOADS")
    @JvmName("parseDoubleOrZero")
    fun parseDouble(view: TextView?): Double = parseDouble(view?.text)

    /** [bitmap] tinted with [color] (the shape keeps its alpha); [accentColor] is not used yet. */
    fun tint(bitmap: android.graphics.Bitmap, color: Int, accentColor: Int): android.graphics.Bitmap {
        return BitmapTools.tint(bitmap, color) ?: bitmap
    }

    /** Makes [editText] a field for a voucher code: letters and digits in capitals, "-" between. */
    fun setupVoucherInput(editText: android.widget.EditText) {
        editText.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        editText.filters = arrayOf(android.text.InputFilter.AllCaps(), android.text.InputFilter.LengthFilter(9))
    }

    /** The trimmed text of [editText] when it matches [regex], else `null` with an error shown on the field. */
    fun extractMatch(editText: android.widget.EditText, regex: String): String? {
        val text = editText.text.toString().trim()
        if (Regex(regex).matches(text)) {
            return text
        }
        editText.error = ResourceUtils.getString(com.dradenia.locus.core.R.string.invalid_value)
        return null
    }
}
