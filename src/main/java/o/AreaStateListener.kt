package o

/**
 * Listener of the state of an area to download: whether it is too small, whether it is available,
 * and the errors met on the way.
 */
interface AreaStateListener {

    fun isTooSmall(): Boolean

    fun isAvailable(): Boolean

    fun onError(e: ErrorEvent)
}
