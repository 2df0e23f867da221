package o

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * [MeasurePolicy] that takes the largest bounded size and places no content.
 */
internal object ConsumedRating : MeasurePolicy {

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult =
        rate(this, measurables, constraints)

    /**
     * Uses the maximum of each bounded dimension of [constraints], otherwise zero.
     */
    fun rate(scope: MeasureScope, measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // An unbounded dimension has no usable maximum, so it falls back to zero; a bounded one
        // takes its full maximum.
        val width: Int = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else 0

        val height: Int = if (constraints.hasBoundedHeight) {
            constraints.maxHeight
        } else 0

        // result without any content
        return scope.layout(width, height) { }
    }
}
