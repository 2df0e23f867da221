/*
 * Provides text helpers: locale-aware string matching, joining and splitting on a separator, bold
 * coloured yes/no labels, wrapping text into width-limited lines, opacity labels and number
 * formatting. typeface() gives the default that the span helpers compare against to decide whether
 * a typeface span is needed. wrap uses one shared BreakIterator and is therefore synchronized.
 */
package util

import o.ThemeColors
import o.StringMatcher
import o.DisplayFormatter
import o.appendStyled
import app.Strings

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import androidx.annotation.StringRes
import com.dradenia.android.library.core.R
import java.text.BreakIterator
import java.util.Locale
import kotlin.math.pow

object TextWrapper {

    /** Default typeface, used for texts that get no other typeface.
     */
    fun typeface(): Typeface {
        return defaultTypeface
    }

    private val defaultTypeface: Typeface = Typeface.DEFAULT

    fun matches(@StringRes id: Int, key: String, matchEnglish: Boolean): Boolean {
        // match string with user system set locale
        if (StringMatcher.matches(Strings.get(id), key, true)) {
            return true
        }

        // check also English for translations
        if (matchEnglish) {
            // The English translation is checked too, so an English key matches even when another
            // locale is active.
            val eng = Strings.get(id, Locale.ENGLISH)
            if (StringMatcher.matches(eng, key, true)) {
                return true
            }
        }

        // nothing found
        return false
    }

    /**
     * Joins multiple texts together via given separator.
     * @return given text joined together via separator.
     */
    fun join(text: MutableList<String>, separator: String = "|", keepEmpty: Boolean = true): String {
        val sb = StringBuilder()
        var first = true
        for (i in 0 until text.size) {
            val single = text[i]
            // Entries dropped by keepEmpty=false also get no separator, so ["a","","b"] gives
            // "a|b" instead of "a||b".
            if (keepEmpty || single.isNotEmpty()) {
                if (!first) {
                    sb.append(separator)
                }
                sb.append(single)
                first = false
            }
        }
        return sb.toString()
    }

    fun split(text: String, separator: String = "|", keepEmpty: Boolean = true): MutableList<String> {
        // Empty text yields an empty list rather than the [""] that String.split would return.
        val result = if (text.isEmpty()) {
            mutableListOf()
        } else {
            text.split(separator).toMutableList()
        }

        // With keepEmpty false, "a||b" yields [a, b].
        if (!keepEmpty) {
            result.removeAll { it.isEmpty() }
        }
        return result
    }

    fun yesNoText(value: Boolean): CharSequence {
        return if (value)
            styledText(Strings.get(R.string.yes), true)
        else
            styledText(Strings.get(R.string.no), false)
    }

    fun styledText(text: CharSequence, yes: Boolean): CharSequence {
        return if (yes)
            SpannableStringBuilder().appendStyled(text, textStyle = Typeface.BOLD, normalColor = ThemeColors.yes())
        else
            SpannableStringBuilder().appendStyled(text, textStyle = Typeface.BOLD, normalColor = ThemeColors.no())
    }

    /**
     * Synchronized because lineBreaker is a single shared BreakIterator, and each call moves its
     * position.
     */
    @Synchronized
    fun wrap(lines: MutableList<String>, text: String,
             maxLength: Int, maxLines: Int, paint: Paint) {
        lineBreaker.setText(text)
        var start: Int = lineBreaker.first()
        var end: Int = lineBreaker.next()
        var current: Int = start
        // start marks the line being built, current the last break that still fitted, and end the
        // next candidate break. When start..end is wider than maxLength, start..current is emitted
        // and the next line begins at current.
        while (end != BreakIterator.DONE) {
            val s = text.substring(start, end)
            val fitting = text.substring(start, current)
            // If the first word alone is too wide, fitting is empty and nothing is added. That
            // word then becomes its own over-wide line on the next step.
            if (paint.measureText(s) > maxLength) {
                // text no longer fits, record the part that still fitted
                if (fitting.isNotEmpty()) {
                    lines.add(fitting)
                }
                start = current
            }
            current = end
            end = lineBreaker.next()
            // The loop stops when the list reaches maxLines-1 entries, so the code below adds at
            // most one more line.
            if (lines.size == maxLines - 1) {
                break
            }
        }

        // Report last text, with ellipsis if some text remains
        if (start != current) {
            val lastText = text.substring(start, current)
            // end is not DONE only when the line limit stopped the loop, so the ellipsis marks
            // text that was cut off.
            lines.add(if (end != BreakIterator.DONE) lastText + "\u2026" else lastText)
        }
    }

    fun opacityLabel(value: Int): String {
        return when (value) {
            // 0 and 100 get words. Other values, such as 45, show as "45 %".
            0 -> Strings.get(R.string.transparent)
            100 -> Strings.get(R.string.opaque)
            else -> "$value %"
        }
    }

    fun formatNumber(value: Double, places: Int, separator: Char): String {
        // Rounds to the given number of places first: 3.14159 with places 2 becomes 314 / 100 =
        // 3.14.
        val scale = 10.0.pow(places)
        var result = DisplayFormatter.formatPlain(Math.round(value * scale) / scale,
            1,
            places)
        // trailing zeros of the decimals are dropped, and the point with them
        if (result.contains('.')) result = result.trimEnd('0').trimEnd('.')
        // The separator replaces the point, so ',' turns "2.5" into "2,5".
        return result.replace('.', separator)
    }

    /**
     * One line-break iterator is shared by every wrap call, which is why wrap is synchronized.
     */
    private val lineBreaker: BreakIterator = BreakIterator.getLineInstance()
    const val MAX_LINES = 8
}
