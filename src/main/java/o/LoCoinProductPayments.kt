/*
 * Declares getters and setters for a set of animation-like values on top of Density. Some setters
 * are overloaded for Float and Long. The voucherDetail setter takes a RenderEffect and the
 * progress setter takes a Shape, while their getters return Float. It has no implementation, so
 * what each value means rests entirely on implementors.
 */
package o

import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density

interface LoCoinProductPayments:  Density {
    fun voucherDetail(): Float
    fun voucherDetail(usdToRubRate: RenderEffect)
    fun startOffset(): Float
    fun endOffset(): Float
    fun endOffset(protocol: Float)
    fun scale(): Float
    fun scale(detail: Float)
    fun scale(detail: Long)
    fun pivot(): Float
    fun pivot(detail: Float)
    fun alpha(detail: Float)
    fun duration(): Long
    fun duration(detail: Float)
    fun duration(detail: Long)
    fun delay(): Float
    fun delay(detail: Float)
    fun delay(detail: Long)
    fun rotation(detail: Float)
    fun translation(detail: Float)
    fun elevation(detail: Float)
    fun radius(): Float
    fun radius(protocol: Float)
    fun progress(): Float
    fun progress(detail: Shape)
    fun setMode(detail: Int)
    fun setEnabled(detail: Boolean)
}
