package app

import o.ErrorLogger

/**
 * Short messages shown to the user.
 */
object Messages {

    /** A notice, shown briefly. */
    object Notice {
        fun show(text: CharSequence) {
            ErrorLogger.showToast(text)
        }
    }
}
