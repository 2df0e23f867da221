package o

/**
 * Sizes of dialogs and sheets on wide screens.
 */
object ErrorViewFactory {

    /** Width (px) of a dialog or sheet on a tablet or wide screen: 560 dp. */
    @JvmField
    val WIDTH: Int = (560 * AppContext.context.resources.displayMetrics.density).toInt()

    /** A centred hint of [text] shown in place of content that is missing. */
    @JvmStatic
    fun create(context: android.content.Context, text: CharSequence): android.view.View =
        android.widget.TextView(context).apply {
            this.text = text
            gravity = android.view.Gravity.CENTER
            val p = (16 * context.resources.displayMetrics.density).toInt()
            setPadding(p, p, p, p)
        }

    /** Makes [view] react to touches as a button: clickable and focusable. */
    @JvmStatic
    fun prepareView(view: android.view.View) {
        view.isClickable = true
        view.isFocusable = true
    }

    /** Window of a dialog: on a screen wider than [WIDTH] the dialog is [WIDTH] wide. */
    @JvmStatic
    fun setupWindow(window: android.view.Window?) {
        if (window == null) return
        val screenWidth = AppContext.context.resources.displayMetrics.widthPixels
        if (screenWidth > WIDTH) {
            window.setLayout(WIDTH, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
