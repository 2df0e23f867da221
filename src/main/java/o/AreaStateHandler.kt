/*
 * Answers both listener checks by passing itself to the matching AreaDownloader check, and ignores
 * every error event.
 */
package o

class AreaStateHandler : ExceptionBase(), AreaStateListener {

    override fun isTooSmall(): Boolean {
        return AreaDownloader.checkTooSmall(this)
    }

    override fun isAvailable(): Boolean {
        return AreaDownloader.checkAvailable(this)
    }

    override fun onError(e: ErrorEvent) {
        // Do nothing.
    }
}
