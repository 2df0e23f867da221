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
}
