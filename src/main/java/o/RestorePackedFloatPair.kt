/*
 * Restores a Compose Offset from its saved form: false becomes Offset.Unspecified, and otherwise a
 * two-element list of x and y Floats is rebuilt, so [3.0, 4.0] gives Offset(3.0, 4.0).
 */
package o

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Lambda

object RestorePackedFloatPair : Lambda<Offset>(1), Function1<Any?, Offset> {
    override fun invoke(p1: Any?): Offset = onApproximationsFinished(p1)

    @JvmName(name = "onApproximationsFinished")
    fun onApproximationsFinished(packed: Any?): Offset {
        if (packed == false) {
            return Offset.Unspecified
        }
        val list = packed as List<*>
        val first = list[0] as Float?
        val firstValue = first!!
        val second = list[1] as Float?
        return Offset(firstValue, second!!)
    }
}
