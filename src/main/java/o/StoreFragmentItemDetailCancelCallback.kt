/*
 * Receives the result of a subscription cancel request for a store item detail fragment: success
 * refreshes the fragment, failure leaves it untouched.
 */
package o
import app.Logger4

class StoreFragmentItemDetailCancelCallback(
    private val fragment: StoreFragmentItemDetail
) : InappHelperLocoin.ResultCallback() {

    override fun onSuccess(value: Any) {
        val logger = LogCategory.default
        // The message is built and logged only when the default category's minimum priority is at
        // or below debug.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onSuccess($value)")
        }

        // refresh fragment content
        fragment.refresh()
    }

    override fun onFailed(code: Int) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onFailed()")
        }
    }
}
