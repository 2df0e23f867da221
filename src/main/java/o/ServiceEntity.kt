/*
 * Declares a measuring contract over Compose measurables. calculate measures the children against
 * constraints passed as a packed Long and returns a MeasureResult. Four intrinsic queries each
 * take the children and a length and return one Int size.
 */
package o

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope

interface ServiceEntity {
    fun calculate(scope: MeasureScope, measurables: List<Measurable>, constraints: Long): MeasureResult
    fun intrinsicExtent(context: IntrinsicMeasureScope, children: List<IntrinsicMeasurable>, length: Int): Int
    fun intrinsicSpan(context: IntrinsicMeasureScope, children: List<IntrinsicMeasurable>, length: Int): Int
    fun intrinsicLength(context: IntrinsicMeasureScope, children: List<IntrinsicMeasurable>, length: Int): Int
    fun write(context: IntrinsicMeasureScope, children: List<IntrinsicMeasurable>, length: Int): Int
}
