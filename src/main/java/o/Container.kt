/*
 * Measures each child with the incoming constraints, then sizes itself to the widest child's width
 * and the tallest child's height, and places every child at position zero.
 */
package o

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/** Stacks all children at the top-left corner and takes the size of the largest one. */
@Composable
fun Container(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Layout(content, modifier, ContainerMeasurePolicy)
}

/**
 * Holds no state, so one shared instance serves every Container.
 */
private object ContainerMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val list: MutableList<Placeable> = ArrayList(measurables.size)
        for (index in measurables.indices) {
            // Each child gets the parent's constraints unchanged, so the maxima below stay within
            // those constraints.
            list.add(measurables[index].measure(constraints))
        }

        var width = 0
        // Width and height are maxima taken separately: children 40x10 and 20x30 give 40x30, and
        // no children give 0x0.
        for (index in list.indices) width = Math.max(width, list[index].width)

        var height = 0
        for (index in list.indices) height = Math.max(height, list[index].height)

        return layout(width, height) {
            for (index in list.indices) list[index].placeRelative(0, 0)
        }
    }
}
