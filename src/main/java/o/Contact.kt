package o

/**
 * Short messages to the user about requests from other apps.
 */
object Contact {

    /** Shows [text] for a short time. */
    @JvmStatic
    fun toast(text: CharSequence) {
        ToastHelper.show(text)
    }

    /** Shows the warning [text], longer than [toast]. */
    @JvmStatic
    fun toastWarning(text: CharSequence) {
        ToastHelper.show(text, ToastHelper.Duration.LONG)
    }
}
