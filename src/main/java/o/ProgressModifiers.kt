/*
 * Sets merged accessibility progress semantics: applyProgress reports a value clamped into its
 * range, so 1.5 in 0..1 becomes 1.0, and onError reports indeterminate progress.
 */
package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics

fun Modifier.applyProgress(
    progress: Float,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
): Modifier {
    return semantics(mergeDescendants = true) {
        progressBarRangeInfo = ProgressBarRangeInfo(progress.coerceIn(range), range, steps)
    }
}

fun Modifier.onError(): Modifier {
    return semantics(mergeDescendants = true) {
        progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate
    }
}
