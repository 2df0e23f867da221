package o

/**
 * Sizes of dialogs and sheets on wide screens.
 */
object ErrorViewFactory {

    /** Width (px) of a dialog or sheet on a tablet or wide screen: 560 dp. */
    @JvmField
    val WIDTH: Int = (560 * AppContext.context.resources.displayMetrics.density).toInt()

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
