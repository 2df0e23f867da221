package app

import java.util.Locale

/**
 * This number as text with exactly [digits] decimal places (rounded), "NaN" or "Infinity" as is.
 */
internal fun Float.toStringAsFixed(digits: Int): String {
    if (isNaN() || isInfinite()) return toString()
    return String.format(Locale.ROOT, "%.${maxOf(digits, 0)}f", this)
}
