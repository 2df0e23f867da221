package o

/**
 * Source of rows the user can pick; tells its [LayerItemResultListener] which row was picked.
 */
open class ResultPort {

    /** Told of the row the user picked, with its [index] in the list. */
    interface LayerItemResultListener {
        fun onResult(rp: ResultPort, error: ItemError, index: Int)
    }

    private var resultListener: LayerItemResultListener? = null

    fun setResultListener(listener: LayerItemResultListener?) {
        resultListener = listener
    }

    /** Passes the picked [error] row at [index] to the listener. */
    protected fun deliver(error: ItemError, index: Int) {
        resultListener?.onResult(this, error, index)
    }
}
