package o

import android.view.View

/**
 * One layer of a tutorial page that moves with its own speed while the page slides: the view
 * with id [viewId] moves by the page width divided by [factor], the other way when [isReversed].
 */
class ParallaxLayer @JvmOverloads constructor(
    val viewId: Int,
    val factor: Float,
    val isReversed: Boolean = false,
) {

    /** The layer's view, found in the page once its view exists. */
    var view: View? = null
}
