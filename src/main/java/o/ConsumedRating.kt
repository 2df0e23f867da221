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
     * Uses the maximum of each bounded dimension of [l], otherwise zero.
     */
    fun rate(rated: MeasureScope, list: List<Measurable>, l: Constraints): MeasureResult {
        // An unbounded dimension has no usable maximum, so it falls back to zero; a bounded one
        // takes its full maximum.
        val width: Int = if (l.hasBoundedWidth) {
            l.maxWidth
        } else 0

        val height: Int = if (l.hasBoundedHeight) {
            l.maxHeight
        } else 0

        // result without any content
        return rated.layout(width, height) { }
    }
}
