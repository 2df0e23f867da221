package o

/**
 * Sizes of dialogs and sheets on wide screens.
 */
object ErrorViewFactory {

    /** Width (px) of a dialog or sheet on a tablet or wide screen: 560 dp. */
    @JvmField
    val WIDTH: Int = (560 * AppContext.context.resources.displayMetrics.density).toInt()
}
