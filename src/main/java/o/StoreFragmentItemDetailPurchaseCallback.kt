/*
 * Receives the result of a purchase request made from a store item detail fragment. On success it
 * runs the optional onDone first, then invalidates the host activity's options menu, refreshes the
 * fragment, updates its state for the purchased style and posts a StreamTypes.Entry event with
 * product and style on the default EventBus.
 */
package o
import app.Logger4
import org.greenrobot.eventbus.EventBus

class StoreFragmentItemDetailPurchaseCallback(
    private val onDone: (() -> Unit)?,
    private val fragment: StoreFragmentItemDetail,
    private val style: Style
) : InappHelperLocoin.ResultCallback() {

    override fun onSuccess(value: Any) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onSuccess($value)")
        }

        // execute callback if needed
        onDone?.invoke()

        // refresh display and send event
        val activity = fragment.hostActivity
        activity.invalidateOptionsMenu()
        fragment.refresh()
        fragment.updateState(style, false)
        EventBus.getDefault().post(
            StreamTypes.Entry(fragment.product, style)
        )
    }

    override fun onFailed(code: Int) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "doPurchase:onFailed()")
        }

        // something failed, pass error to the activity
        val activity = fragment.hostActivity
        // Failure is not handled here: the code goes to the host activity wrapped in an
        // ErrorResult tagged with the fragment's name.
        activity.onError(ErrorResult(code, "StoreFragmentItemDetail"))
    }
}
