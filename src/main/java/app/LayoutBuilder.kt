/*
 * Builds StaticLayout instances by packing every argument into one StaticLayoutParams and passing
 * it to a platform factory chosen once when the object loads. API level 23 and above uses
 * LayoutFactoryApi23, while older levels use LayoutFactoryLegacy. Validity checks on an existing
 * layout go through the same factory.
 */
package app

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.text.TextUtils

object LayoutBuilder {
    // Platform-specific implementation, chosen once by API level.
    private val impl: LayoutFactoryImpl =
        if (Build.VERSION.SDK_INT >= 23) LayoutFactoryApi23() else LayoutFactoryLegacy()

    @JvmField
    val DEFAULT_FLAGS: Int = 8

    /**
     * The defaults lay out the whole text with no line limit and no ellipsis. ellipsisWidth
     * defaults to width, so a requested ellipsis truncates at the same width the text wraps to.
     */
    fun makeLayout(
        text: CharSequence,
        paint: TextPaint,
        width: Int,
        start: Int = 0,
        end: Int = text.length,
        textDir: TextDirectionHeuristic = LayoutDefaults.textDirection(),
        align: Layout.Alignment = LayoutDefaults.alignment(),
        maxLines: Int = Int.MAX_VALUE,
        ellipsis: TextUtils.TruncateAt? = null,
        ellipsisWidth: Int = width,
        lineSpacingMulti: Float = 1.0f,
        lineSpacingAdd: Float = 0.0f,
        breakStrategy: Int = 0,
        justify: Boolean = false,
        includeFontPad: Boolean = true,
        hyphenationFrequency: Int = 0,
        firstLineIndent: Int = 0,
        restLineIndent: Int = 0,
        lineBreakStyle: Int = 0,
        leftIndents: IntArray? = null,
        rightIndents: IntArray? = null
    ): StaticLayout = StaticLayoutParams(text, start, end, paint, width, textDir, align, maxLines, ellipsis, ellipsisWidth, lineSpacingMulti, lineSpacingAdd, breakStrategy, justify, includeFontPad, hyphenationFrequency, firstLineIndent, restLineIndent, lineBreakStyle, leftIndents, rightIndents).let {
        // The chosen factory alone decides how the parameters map onto the platform builder.
        impl.create(it)
    }

    /**
     * Lets the platform-specific implementation decide whether [layout] is still valid.
     */
    fun isLayoutValid(layout: StaticLayout, enableHyphenation: Boolean): Boolean =
        impl.check(layout, enableHyphenation)
}
