/*
 * Restores a Compose BaselineShift by casting the saved value to Float and using it as the
 * multiplier.
 */
package o

import androidx.compose.ui.text.style.BaselineShift
import kotlin.jvm.internal.Lambda

object RestoreStreamReadException : Lambda<BaselineShift>(1), Function1<Any, BaselineShift> {
    override fun invoke(p1: Any): BaselineShift = setUntilLevel(p1)

    @JvmName(name = "setUntilLevel")
    fun setUntilLevel(value: Any): BaselineShift {
        return BaselineShift(value as Float)
    }
}
