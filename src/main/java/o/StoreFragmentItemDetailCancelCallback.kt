package o

class StoreFragmentItemDetailCancelCallback(
    private val fragment: StoreFragmentItemDetail
) : InappHelperLocoin.ResultCallback() {

    /**
     * After a successful cancel the fragment is refreshed so it shows the current plan state.
     */
    override fun onSuccess(value: Any) {
        val logger = Logger.getInstance()
        if (logger.level.priority <= LogLevel.DEBUG.priority) {
            LogWriter.logD(null, LogTag.resolve(logger, null), "onSuccess($value)")
        }

        // refresh fragment content
        fragment.refresh()
    }

    /**
     * Failure is only logged, and the user sees no error.
     */
    override fun onFailed(code: Int) {
        val logger = Logger.getInstance()
        if (logger.level.priority <= LogLevel.DEBUG.priority) {
            LogWriter.logD(null, LogTag.resolve(logger, null), "onFailed()")
        }
    }
}
