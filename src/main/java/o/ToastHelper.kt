package o

/**
 * Short messages to the user, shown for a [Duration].
 */
object ToastHelper {

    enum class Duration {
        SHORT,
        MEDIUM,
        LONG
    }

    @JvmStatic
    @JvmOverloads
    fun show(text: CharSequence, duration: Duration = Duration.SHORT) {
        ErrorLogger.show(text, toLogger(duration))
    }

    @JvmStatic
    @JvmOverloads
    fun show(resId: Int, duration: Duration = Duration.SHORT) {
        show(ResourceUtils.getString(resId), duration)
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(text: CharSequence, duration: Duration = Duration.SHORT) = show(text, duration)

    @JvmStatic
    @JvmOverloads
    fun showToast(resId: Int, duration: Duration = Duration.SHORT) = show(resId, duration)

    @JvmStatic
    fun showText(text: CharSequence) = show(text)

    /**
     * Shows [text] of a problem, which is also logged with the place it came from ([tag]) and
     * its [code].
     */
    @JvmStatic
    fun showToast(tag: String, code: Int, text: CharSequence) {
        app.Logger4.w(null as Throwable?, tag, "code $code: $text")
        show(text, Duration.LONG)
    }

    private fun toLogger(duration: Duration): ErrorLogger.Duration = ErrorLogger.Duration.valueOf(duration.name)
}
