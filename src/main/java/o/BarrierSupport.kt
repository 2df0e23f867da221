package o

import android.graphics.Canvas
import android.os.Build
import androidx.annotation.RequiresApi

/** Canvas reorder barriers through the public API of Android 10+ (enableZ / disableZ). */
object BarrierSupport {

    /** The implementation to call on this platform. */
    val impl: BarrierSupport
        get() = this

    /** Starts a reorder barrier when [isReorder], else an in-order one. */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun setBarrier(canvas: Canvas, isReorder: Boolean) {
        if (isReorder) canvas.enableZ() else canvas.disableZ()
    }
}
