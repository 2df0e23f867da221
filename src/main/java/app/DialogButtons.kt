/*
 * Holds the labels, callbacks and error style for a dialog's button row and applies them to a
 * ButtonsScope when setupButtons runs. The update method replaces all six settings in place.
 */
package app

class DialogButtons(
        private var keepOpen: Boolean,
        private var positiveLabel: String,
        private var error: ErrorStyle?,
        private var onSuccess: Function0<Unit>,
        private var negativeLabel: String,
        private var onFailure: Function0<Unit>?
) : DialogItem.Base(), ButtonsContent {

    /**
     * New settings take effect the next time setupButtons is called.
     */
    fun update(
            keepOpen: Boolean,
            positiveLabel: String,
            error: ErrorStyle?,
            onSuccess: Function0<Unit>,
            negativeLabel: String,
            onFailure: Function0<Unit>?
    ) {
        this.keepOpen = keepOpen
        this.positiveLabel = positiveLabel
        this.error = error
        this.onSuccess = onSuccess
        this.negativeLabel = negativeLabel
        this.onFailure = onFailure
    }

    // CALLBACKS

    override fun isEnabled(): Boolean {
        return ButtonsContentDefaults.isEnabled(this)
    }

    override fun hasButtons(): Boolean {
        return true
    }

    override fun setupButtons(scope: ButtonsScope) {

        // apply error style, if defined
        error?.let { err ->
            scope.setError(err)
        }

        scope.positiveButton(positiveLabel) {
            onSuccess()
            true
        }

        // The negative button is added only when a failure callback exists; without one,
        // negativeLabel goes unused.
        onFailure?. let { err ->
            scope.negativeButton(negativeLabel) {
                onFailure?.invoke()
                true
            }
        }

        // Unless keepOpen is set, a button click also dismisses the dialog.
        if (!keepOpen) {
            scope.dismissOnClick()
        }
    }
}
