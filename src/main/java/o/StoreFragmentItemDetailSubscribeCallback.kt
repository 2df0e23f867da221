/*
 * Receives the result of a subscribe request for one plan of a store item. Success marks the
 * fragment as subscribed, refreshes it and posts a StreamTypes.Item event carrying product, style
 * and plan id; failure only logs at debug level.
 */
package o
import app.Logger4
import org.greenrobot.eventbus.EventBus

class StoreFragmentItemDetailSubscribeCallback(
    private val fragment: StoreFragmentItemDetail,
    private val style: Style,
    private val plan: StorePlan
) : InappHelperLocoin.ResultCallback() {

    override fun onSuccess(value: Any) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onSuccess($value)")
        }

        // modify display
        fragment.setSubscribed(true)
        fragment.refresh()

        // send event
        EventBus.getDefault().post(
            StreamTypes.Item(fragment.product, style, plan.planId)
        )
    }

    override fun onFailed(code: Int) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onFailed()")
        }
    }
}
