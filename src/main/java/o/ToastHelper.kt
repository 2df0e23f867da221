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

    /** Look of a message built with [Builder]. */
    enum class Style { DEFAULT, TOP_BG_COLOR }

    /** A message built up before it is shown: its text and icon, in a [Style] for a [Duration]. */
    class Builder(val style: Style, val duration: Duration) {
        private var text: CharSequence = ""
        var icon: Int = 0
            private set

        fun setText(text: CharSequence): Builder = apply { this.text = text }

        fun setIcon(icon: Int): Builder = apply { this.icon = icon }

        fun show() = ToastHelper.show(text, duration)
    }

    private fun toLogger(duration: Duration): ErrorLogger.Duration = ErrorLogger.Duration.valueOf(duration.name)
}
