/*
 * Attaches a custom measure-and-place lambda to a modifier chain through Compose's layout modifier
 * and returns the extended modifier.
 */
package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints

object SearchResponseEntity {

    @JvmStatic
    fun attach(
        base: Modifier,
        measure: (MeasureScope, Measurable, Constraints) -> MeasureResult
    ): Modifier = base.layout(measure)
}
