package o

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

internal object EmptyServiceEntity : MeasurePolicy {

    override fun MeasureScope.measure(list: List<Measurable>, l: Constraints): MeasureResult {
        // Ignores the inputs, takes the largest bounded size the constraints allow (the minimum when unbounded), and places nothing.
        return layout(
            if (l.hasBoundedWidth) l.maxWidth else l.minWidth,
            if (l.hasBoundedHeight) l.maxHeight else l.minHeight,
            placementBlock = lambda
        )
    }

    private val lambda: Placeable.PlacementScope.() -> Unit = { }
}
