/*
 * Saves a Compose Offset from its packed Long. Offset.Unspecified becomes false and anything else
 * becomes a list of x and y, so Offset(3f, 4f) is saved as [3.0, 4.0], and RestorePackedFloatPair
 * reverses both cases.
 */
package o

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Lambda

object SavePackedFloatPair : Lambda<Any?>(2), Function2<SaverScope, Offset, Any?> {
    override fun invoke(p1: SaverScope, p2: Offset): Any? = notifyStopped(p1, p2.packedValue)

    fun notifyStopped(scope: SaverScope, packed: Long): Any? {
        // The empty value is stored as false
        if (Offset(packed) == Offset.Unspecified) {
            return false
        }
        return listOf(Offset(packed).x, Offset(packed).y)
    }
}
