package o

import android.view.View
import android.view.autofill.AutofillManager

class AutofillBinding(
    val view: View,
    val request: TrialEntityRequest,
) : getResponseCode {
    /**
     * Construction fails at once when the autofill system service is unavailable.
     */
    val autofillManager: AutofillManager = view.context.getSystemService(AutofillManager::class.java)
        ?: throw IllegalStateException("Autofill service could not be located.".toString())

    init {
        // 1 equals View.IMPORTANT_FOR_AUTOFILL_YES.
        view.importantForAutofill = 1
    }
}
