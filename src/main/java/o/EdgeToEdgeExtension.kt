package o

import android.view.View
import app.Insets

/**
 * An activity that may draw under the system bars (edge-to-edge) and takes the window's insets.
 */
interface EdgeToEdgeExtension {

    /** Insets of the window, as last taken. */
    val insets: ObservableState<Insets>

    /** Views whose bottom padding follows the bottom inset. */
    val viewsForBottomInsets: Array<View>

    /** Views whose top padding follows the top inset. */
    val viewsForTopInsets: Array<View>

    /** The layout goes into the display cutout. */
    fun hasLayoutInDisplayCutout(): Boolean

    /** The screen draws under the system bars. */
    val isEdgeToEdge: Boolean

    /** The insets of the window changed to [union]. */
    fun onInsetsChanged(union: Insets)

    /** Sets the window of [edc] up for edge-to-edge and starts taking its insets. */
    fun registerEdgeToEdge(edc: CoreActivity)
}
