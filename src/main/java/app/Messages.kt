package app

import o.ErrorLogger

/**
 * Short messages shown to the user.
 */
object Messages {

    /**
     * Shows [text]: type 0 briefly, any other type as an error, shown longer.
     */
    fun show(type: Int, text: CharSequence) {
        if (type == 0) ErrorLogger.showToast(text) else ErrorLogger.showError(text)
    }

    /** A notice, shown briefly. */
    object Notice {
        fun show(text: CharSequence) {
            ErrorLogger.showToast(text)
        }
    }
}
