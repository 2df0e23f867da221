/*
 * Singleton autofill callback that registers itself with, or removes itself from, a binding's
 * autofill manager; its event handler only passes events to the base class.
 */
package o

import android.view.View
import android.view.autofill.AutofillManager

object AutofillListener : AutofillManager.AutofillCallback() {

    override fun onAutofillEvent(view: View, virtualId: Int, event: Int) {
        super.onAutofillEvent(view, virtualId, event)
    }

    fun register(activity: AutofillBinding) {
        val am = activity.autofillManager
        am.registerCallback(this)
    }

    fun unregister(activity: AutofillBinding) {
        val am = activity.autofillManager
        am.unregisterCallback(this)
    }
}
