package common

import android.text.Layout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.text.TextUtils

/**
 * Settings of one static text layout: the characters from start up to end of the text, drawn with
 * the paint and wrapped at the width, and the values handed to the layout builder.
 */
internal class TextLayoutParams(
    private val text: CharSequence,
    private val start: Int,
    private val end: Int,
    private val paint: TextPaint,
    private val width: Int,
    private val textDirection: TextDirectionHeuristic,
    private val alignment: Layout.Alignment,
    private val maxLines: Int,
    private val ellipsize: TextUtils.TruncateAt?,
    private val ellipsizedWidth: Int,
    private val lineSpacingMultiplier: Float,
    private val lineSpacingAdd: Float,
    private val justificationMode: Int,
    private val includePad: Boolean,
    private val useLineSpacingFromFallbacks: Boolean,
    private val breakStrategy: Int,
    private val lineBreakStyle: Int,
    private val lineBreakWordStyle: Int,
    private val hyphenationFrequency: Int,
    private val leftIndents: IntArray?,
    private val rightIndents: IntArray?
) {

    fun getText(): CharSequence = text

    fun getStart(): Int = start

    fun getEnd(): Int = end

    fun getPaint(): TextPaint = paint

    fun getWidth(): Int = width

    fun getTextDirection(): TextDirectionHeuristic = textDirection

    fun getAlignment(): Layout.Alignment = alignment

    fun getMaxLines(): Int = maxLines

    fun getEllipsize(): TextUtils.TruncateAt? = ellipsize

    fun getEllipsizedWidth(): Int = ellipsizedWidth

    fun getLineSpacingMultiplier(): Float = lineSpacingMultiplier

    fun getLineSpacingAdd(): Float = lineSpacingAdd

    fun getJustificationMode(): Int = justificationMode

    fun getIncludePad(): Boolean = includePad

    fun getUseLineSpacingFromFallbacks(): Boolean = useLineSpacingFromFallbacks

    fun getBreakStrategy(): Int = breakStrategy

    fun getLineBreakStyle(): Int = lineBreakStyle

    fun getLineBreakWordStyle(): Int = lineBreakWordStyle

    fun getHyphenationFrequency(): Int = hyphenationFrequency

    fun getLeftIndents(): IntArray? = leftIndents

    fun getRightIndents(): IntArray? = rightIndents
}
