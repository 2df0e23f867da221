/*
 * Waits 500 ms after a successful request and then opens ShareDialogFragment over the current
 * activity, passing the service as bytes. On error, it hands the result to the user message
 * reporter.
 */
package o

import android.os.Bundle
import app.Logger4

class ShareCallback(private val service: ProviderSimple) : ResultCallback<CallbackResult> {

    override fun onSuccess(result: CallbackResult) {
        TaskRunner.postDelayed(500L) {

            // open dialog only if activity is not finished
            val activity = ActivityTracker.getCurrent()
            // After the delay the activity may have changed or be closing, so it is looked up
            // again when the task runs.
            if (activity == null || activity.isFinishing) {
                if (Logger.isLogLevel(Logger.LL_WARN)) {
                    Logger4.w("onSuccess(), activity is not valid")
                }
                return@postDelayed
            }

            // show share dialog
            val frg = ShareDialogFragment()
            frg.arguments = Bundle().apply {
                putByteArray("service", service.getAsBytes())
            }
            activity.showDialog(frg, "DIALOG_TAG_SHARE_SERVICE")
        }
    }

    override fun onError(result: ErrorResult) {
        UserMessages.reporter.report(result)
    }
}
