package o

import androidx.compose.ui.graphics.drawscope.DrawScope

sealed class ObservableNode {
    /**
     * Holds at most one listener; assigning a new one replaces the previous.
     */
    open var callback: ((ObservableNode) -> Unit)? = null

    abstract fun bind(detail: DrawScope)

    // Notifies the registered callback, if any.
    fun invokeCallback() {
        callback?.invoke(this)
    }
}
