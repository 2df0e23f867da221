package o

/**
 * Short messages to the user.
 */
object Toasts {

    @JvmStatic
    fun show(resId: Int) {
        ErrorLogger.showToast(resId)
    }

    @JvmStatic
    fun show(text: CharSequence) {
        ErrorLogger.showToast(text)
    }

    /** Shows [text] (the icon [iconRes], -1: none, is not shown by a short message). */
    @JvmStatic
    fun showMessage(iconRes: Int, text: CharSequence) = show(text)

    /** Tell the user that the action is done. */
    @JvmStatic
    fun showDone() = ErrorLogger.showDone()
}
