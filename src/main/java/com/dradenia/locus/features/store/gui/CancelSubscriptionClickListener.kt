package com.dradenia.locus.features.store.gui

import common.CustomDialog

import android.view.View
import com.dradenia.locus.core.R
import app.DialogBuilder
import o.StoreItemSubscription
import o.SubscriptionManager
import o.ViewStyler
import app.Logger4

/**
 * Cancel subscription click listener. Used for display cancel dialog and send cancel request.
 *
 * @param fragment Store detail fragment.
 * @param itemId ID of the item.
 * @param subscription Subscription details.
 */
class CancelSubscriptionClickListener(
        private val fragment: StoreFragmentItemDetail,
        private val itemId: Long,
        private val subscription: StoreItemSubscription
): View.OnClickListener {

    /**
     * A click only opens a confirmation dialog. Nothing is cancelled until the user presses Yes.
     */
    override fun onClick(v: View) {
        // create cancel dialog
        val dialog = CustomDialog.Builder(fragment.logTag, true).apply {
            setMessage(R.string.do_you_want_to_cancel_subscription)
            setPositiveButton(R.string.yes, object : DialogBuilder.OnClickListener {
                override fun onClick(dialog: DialogBuilder, p1: View, p2: Int): Boolean {
                    // The cancel request is sent only from the Yes button.
                    sendCancelRequest()
                    return true
                }
            })
            // No just closes the dialog and sends no request.
            setNegativeButton(R.string.no, CustomDialog.DISMISS_LISTENER)
        }
        dialog.build().apply {
            ViewStyler.styleWindow(window)
            show()
        }
    }

    /**
     * Send cancel request for subscription.
     */
    private fun sendCancelRequest() {
        // send request
        SubscriptionManager.getInstance().requestCancel(object : SubscriptionManager.Callback() {
            // The detail is reloaded only on success, so the shown subscription state changes only
            // after the cancel went through.
            override fun onSuccess(data: Any) {
                Logger4.d("StoreFragmentItemDetail", "onSuccess($data)")

                // reload detail
                fragment.reloadAfterSubscribe()
            }

            // A failure is only logged. The detail is not reloaded and no message is shown.
            override fun onFailed(status: Int) {
                Logger4.d("StoreFragmentItemDetail", "onFailed()")
            }
        }, fragment.item.id, itemId, subscription.subscriptionKey)
    }
}
