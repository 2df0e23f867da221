package o

sealed class ObservableNode {
    /**
     * Holds at most one listener; assigning a new one replaces the previous.
     */
    open var callback: ((ObservableNode) -> Unit)? = null

    abstract fun bind(detail: VoucherDetail)

    // Notifies the registered callback, if any.
    fun invokeCallback() {
        callback?.invoke(this)
    }
}
