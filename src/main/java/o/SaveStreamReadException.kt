package o

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.text.style.BaselineShift
import kotlin.jvm.internal.Lambda

object SaveStreamReadException : Lambda<Any?>(2), Function2<SaverScope, BaselineShift, Any?> {
    override fun invoke(p1: SaverScope, p2: BaselineShift): Any? = notifyOtherRecipientDisconnected(p1, p2.multiplier)

    /**
     * The Float multiplier is stored unchanged, and the restore side casts it back.
     */
    fun notifyOtherRecipientDisconnected(scope: SaverScope, multiplier: Float): Any? {
        return multiplier
    }
}
