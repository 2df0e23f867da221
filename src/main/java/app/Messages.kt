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

    /** A short message of a string resource. */
    object Toast {
        fun show(resId: Int) = Notice.show(o.ResourceUtils.getString(resId))
    }

    /** A notice, shown briefly. */
    object Notice {
        fun show(text: CharSequence) {
            ErrorLogger.showToast(text)
        }
    }
}
