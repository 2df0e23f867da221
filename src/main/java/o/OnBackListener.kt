package o

/**
 * Listener of the back key of a dialog.
 */
interface OnBackListener {

    /** @return `true` when the back press was consumed, `false` for the default handling */
    fun onBack(): Boolean
}
