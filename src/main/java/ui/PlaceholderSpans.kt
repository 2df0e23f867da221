/*
 * Turns each SpanStyle entry into a PlaceholderSpan over its own range. Any VerticalAlignSpan
 * already in that range is removed first. Width, height and alignment are then decoded from the
 * style, and the span is built with the product of the ScaleSpec's two scale factors.
 */
package ui

import android.text.Spannable

/**
 * Applies placeholder spans for the given ranges.
 */
internal fun Spannable.applySpans(
    spans: List<SpanEntry<SpanStyle>>,
    density: ScaleSpec
) {
    for (i in spans.indices) {
        val span = spans[i]
        applyPlaceholder(span.value, span.start, span.end, density)
    }
}

private fun Spannable.applyPlaceholder(
    item: SpanStyle,
    start: Int,
    end: Int,
    density: ScaleSpec
) {
    // Removes every VerticalAlignSpan found between start and end before the new span is applied.
    for (span in getSpans(
        start,
        end,
        VerticalAlignSpan::class.java
    )) {
        this.removeSpan(span)
    }

    val widthSp = UnitValue.valueOf(item.width())
    val widthUnit = unitIndexOf(item.width())
    val heightSp = UnitValue.valueOf(item.height())
    val heightUnit = unitIndexOf(item.height())
    val verticalAlign = verticalAlignOf(item.align())
    val span = PlaceholderSpan(
        widthSp,
        widthUnit,
        heightSp,
        heightUnit,
        density.scaleX * density.scaleY,
        verticalAlign
    )

    this.applySpan(span, start, end)
}

/**
 * Maps the unit type to 0 or 1 for the first two kinds; any other type maps to 2.
 */
private fun unitIndexOf(value: Long): Int {
    val type = UnitValue.typeOf(value)
    return when {
        UnitFlags.matches(type, UnitFlags.Kinds.first()) -> 0
        UnitFlags.matches(type, UnitFlags.Kinds.second()) -> 1
        else -> 2
    }
}

/**
 * Checks the seven kinds in order, so the first match decides the result from 0 to 6; a value that
 * matches none throws IllegalStateException.
 */
private fun verticalAlignOf(value: Int): Int =
    when {
        AlignFlags.matches(value, AlignFlags.Kinds.first()) -> 0
        AlignFlags.matches(value, AlignFlags.Kinds.second()) -> 1
        AlignFlags.matches(value, AlignFlags.Kinds.third()) -> 2
        AlignFlags.matches(value, AlignFlags.Kinds.fourth()) -> 3
        AlignFlags.matches(value, AlignFlags.Kinds.fifth()) -> 4
        AlignFlags.matches(value, AlignFlags.Kinds.sixth()) -> 5
        AlignFlags.matches(value, AlignFlags.Kinds.seventh()) -> 6
        else -> error("Invalid PlaceholderVerticalAlign")
    }
