/*
 * Derives a width constraint for text layout from the overflow mode and a flag, plus a count that
 * is at least 1.
 */
package o

import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import kotlin.math.ceil
import kotlin.math.roundToInt

fun trimPathEnd(
	layoutHeight: Constraints,
	reveal: Boolean,
	offset: TextOverflow,
	positionalThreshold: Float,
): Constraints = Constraints(
	maxWidth = trimPathEndIndex(layoutHeight, reveal, offset, positionalThreshold),
	maxHeight = layoutHeight.maxHeight
)

fun trimPathEndIndex(
	layoutHeight: Constraints,
	reveal: Boolean,
	offset: TextOverflow,
	positionalThreshold: Float,
): Int {
	// Width is capped at maxWidth only when reveal is true or overflow is Ellipsis, and the width
	// is bounded; otherwise it is unbounded. Example: minWidth 0, maxWidth 200, reveal true and
	// threshold 150.2 give 151.
	val threshold = if ((reveal ||
		offset == TextOverflow.Ellipsis) && layoutHeight.hasBoundedWidth
	) {
		layoutHeight.maxWidth
	} else {
		Constraints.Infinity
	}
	return if (layoutHeight.minWidth != threshold) {
		ceil(positionalThreshold).roundToInt().coerceIn(
			layoutHeight.minWidth,
			threshold
		)
	} else {
		threshold
	}
}

fun trimPathEndOffset(
	reveal: Boolean,
	offset: TextOverflow,
	threshold: Int
): Int = if (!reveal &&
	offset == TextOverflow.Ellipsis
) {
	// Returns 1 when reveal is false with Ellipsis, otherwise the threshold raised to at least 1.
	1
} else {
	threshold.coerceAtLeast(1)
}
