package o

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

internal object EmptyServiceEntity : MeasurePolicy {

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Ignores the inputs, takes the largest bounded size the constraints allow (the minimum when unbounded), and places nothing.
        return layout(
            if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth,
            if (constraints.hasBoundedHeight) constraints.maxHeight else constraints.minHeight,
            placementBlock = lambda
        )
    }

    private val lambda: Placeable.PlacementScope.() -> Unit = { }
}
