package o

import android.view.View
import android.view.autofill.AutofillManager
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.graphics.toAndroidRect

class AutofillBinding(
    val view: View,
    val request: AutofillTree,
) : Autofill {
    /**
     * Construction fails at once when the autofill system service is unavailable.
     */
    val autofillManager: AutofillManager = view.context.getSystemService(AutofillManager::class.java)
        ?: throw IllegalStateException("Autofill service could not be located.")

    init {
        // 1 equals View.IMPORTANT_FOR_AUTOFILL_YES.
        view.importantForAutofill = 1
    }

    /**
     * Tells the autofill service that the node's field was entered, at its bounds on screen.
     */
    override fun requestAutofillForNode(autofillNode: AutofillNode) {
        val boundingBox = autofillNode.boundingBox
            ?: throw IllegalStateException("requestAutofill called before onChildPositioned()")
        autofillManager.notifyViewEntered(view, autofillNode.id, boundingBox.toAndroidRect())
    }

    /**
     * Tells the autofill service that the node's field was left.
     */
    override fun cancelAutofillForNode(autofillNode: AutofillNode) {
        autofillManager.notifyViewExited(view, autofillNode.id)
    }
}
