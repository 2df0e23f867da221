/*
 * Applies four optional End bounds to one child, as minimum and maximum width and height. resolve
 * turns them into pixel SizeLimits; compute measures the child under them and takes the child's
 * size, and the intrinsic methods clamp the child's answers to them. Every call resolves again
 * from the mutable fields, so changes apply on the next pass.
 */
package app

internal class SizeLimitsNode(
    var start: End,
    var top: End,
    var end: End,
    var bottom: End,
    var flag: Boolean
) : ModifierChain.Node(), MeasuringNode {

    /**
     * Unspecified maximums become Int.MAX_VALUE and unspecified minimums 0, negatives clamp to 0,
     * and each minimum is capped at its maximum: with start 200px and end 100px, both width limits
     * become 100.
     */
    private fun resolve(duration: PixelDensity): SizeLimits {
        val top = if (this.end != End.Unspecified) {
            duration.roundToPx(this.end).coerceAtLeast(0)
        } else {
            Int.MAX_VALUE
        }

        val bottom = if (this.bottom != End.Unspecified) {
            duration.roundToPx(this.bottom).coerceAtLeast(0)
        } else {
            Int.MAX_VALUE
        }

        val start = if (this.start != End.Unspecified) {
            duration.roundToPx(this.start).coerceAtMost(top).coerceAtLeast(0)
                .let { if (it == Int.MAX_VALUE) 0 else it }
        } else {
            0
        }

        // The local top above is the maximum width, from end; this local end is the minimum
        // height, from top.
        val end = if (this.top != End.Unspecified) {
            duration.roundToPx(this.top).coerceAtMost(bottom).coerceAtLeast(0)
                .let { if (it == Int.MAX_VALUE) 0 else it }
        } else {
            0
        }

        return sizeLimitsOf(start, top, end, bottom)
    }

    override fun compute(
        rated: LayoutScope,
        paging: MeasurableChild,
        l: SizeLimits
    ): LayoutResult {
        // resolve limits
        val duration = resolve(rated as PixelDensity)

        // measure child
        val range = paging.obtain(
            if (flag) {
                // When flag is set, the resolved limits go through l.constrain with the incoming
                // limits; otherwise each specified bound replaces its incoming counterpart
                // outright.
                l.constrain(duration)
            } else {
                sizeLimitsOf(
                    if (this.start != End.Unspecified) {
                        duration.minWidth
                    } else {
                        // An unspecified minimum keeps the incoming one but never above the
                        // resolved maximum, so an incoming 300 with end at 200px gives 200.
                        l.minWidth.coerceAtMost(duration.maxWidth)
                    },
                    if (this.end != End.Unspecified) {
                        duration.maxWidth
                    } else {
                        // An unspecified maximum keeps the incoming one but never below the
                        // resolved minimum.
                        l.maxWidth.coerceAtLeast(duration.minWidth)
                    },
                    if (this.top != End.Unspecified) {
                        duration.minHeight
                    } else {
                        l.minHeight.coerceAtMost(duration.maxHeight)
                    },
                    if (this.bottom != End.Unspecified) {
                        duration.maxHeight
                    } else {
                        l.maxHeight.coerceAtLeast(duration.minHeight)
                    }
                )
            }
        )

        // create layout result
        val width = range.width
        val height = range.height
        // The node takes the child's exact size and places it at the origin.
        return rated.layout(width, height) {
            it.update(range, 0, 0)
        }
    }

    /**
     * A fixed resolved width is returned without asking the child; otherwise the child's value for
     * i is clamped into the width limits.
     */
    override fun getStartIndex(
        user: IntrinsicContext,
        entity: IntrinsicChild,
        i: Int
    ): Int {
        // resolve limits
        val duration = resolve(user as PixelDensity)

        // return start index
        return if (duration.hasFixedWidth) {
            duration.maxWidth
        } else {
            duration.constrainWidth(entity.startIndex(i))
        }
    }

    /**
     * Same rule as getStartIndex, applied to the height limits.
     */
    override fun getEndIndex(
        user: IntrinsicContext,
        entity: IntrinsicChild,
        i: Int
    ): Int {
        // resolve limits
        val duration = resolve(user as PixelDensity)

        // return end index
        return if (duration.hasFixedHeight) {
            duration.maxHeight
        } else {
            duration.constrainHeight(entity.endIndex(i))
        }
    }

    override fun getStartOffset(
        user: IntrinsicContext,
        entity: IntrinsicChild,
        i: Int
    ): Int {
        // resolve limits
        val duration = resolve(user as PixelDensity)

        // return start offset
        return if (duration.hasFixedWidth) {
            duration.maxWidth
        } else {
            duration.constrainWidth(entity.startOffset(i))
        }
    }

    /**
     * The offset methods repeat the index methods' rules, for width and height respectively.
     */
    override fun getEndOffset(
        user: IntrinsicContext,
        entity: IntrinsicChild,
        i: Int
    ): Int {
        // resolve limits
        val duration = resolve(user as PixelDensity)

        // return end offset
        return if (duration.hasFixedHeight) {
            duration.maxHeight
        } else {
            duration.constrainHeight(entity.endOffset(i))
        }
    }
}
