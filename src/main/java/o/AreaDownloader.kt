package o

/**
 * Checks of an area to download for the [AreaStateListener] that asks.
 */
object AreaDownloader {

    /**
     * No area is held for [listener], so none is too small.
     */
    fun checkTooSmall(listener: AreaStateListener): Boolean = false

    /**
     * No area is held for [listener], so none is available.
     */
    fun checkAvailable(listener: AreaStateListener): Boolean = false
}
