/*
 * Lets a ParentReferenceEntity take part in Compose layout. Implementers answer intrinsic size
 * queries about a child, given a size in the other dimension. They also measure the child under
 * constraints to produce a MeasureResult.
 */
package o

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope

interface IProfileList : ParentReferenceEntity {

    fun minWidth(scope: IntrinsicMeasureScope, child: IntrinsicMeasurable, size: Int): Int

    fun maxWidth(scope: IntrinsicMeasureScope, child: IntrinsicMeasurable, size: Int): Int

    /**
     * The constraints arrive as a raw Long, not as a Constraints object.
     */
    fun measure(context: MeasureScope, child: Measurable, constraints: Long): MeasureResult

    fun minHeight(scope: IntrinsicMeasureScope, child: IntrinsicMeasurable, size: Int): Int

    fun write(scope: IntrinsicMeasureScope, child: IntrinsicMeasurable, size: Int): Int
}
