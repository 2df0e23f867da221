/*
 * On click, asks the user to confirm cancelling a subscription. Choosing yes sends a request with
 * the fragment's product id and this plan's id, and its result goes to a
 * StoreFragmentItemDetailCancelCallback bound to the same fragment.
 */
package o

import common.CustomDialog

import android.view.View
import com.dradenia.locus.core.R

class StoreFragmentItemDetailCancelListener(
    private val fragment: StoreFragmentItemDetail,
    private val plan: StorePlan
) : View.OnClickListener {

    override fun onClick(view: View) {
        // show dialog with confirmation
        CustomDialog.Builder(fragment.hostActivity, true).apply {
            setMessage(R.string.do_you_want_to_cancel_subscription)
            setPositiveButton(R.string.yes) { dialog, v, which -> onPositive(dialog, v, which) }
            // Choosing no only dismisses the dialog, so no request is sent.
            setNegativeButton(R.string.no, CustomDialog.DISMISS_LISTENER)
        }.create().apply {
            window.resizeForDialogBox()
            show()
        }
    }

    private fun cancelSubscription() {
        InappHelperLocoin.getInstance().request(
            StoreFragmentItemDetailCancelCallback(fragment),
            fragment.product.productId,
            plan.planId
        )
    }

    /**
     * Positive button handler; it forwards the dialog arguments unused and returns true once the
     * cancel request is sent.
     */
    private fun onPositive(dialog: CustomDialog, v: View, which: Int): Boolean {
        // add action for cancel
        cancelSubscription()

        return true
    }
}
