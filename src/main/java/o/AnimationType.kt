package o

import android.view.View

/**
 * Showing (faded in) and hiding of views.
 */
object AnimationType {

    // duration of the animation
    private const val DURATION = 300L

    /**
     * Fade [view] in unless it is visible already.
     */
    @JvmStatic
    fun show(view: View, listener: ViewAnimations.AnimationListener?) {
        if (view.visibility == View.VISIBLE) {
            return
        }
        ViewAnimations.show(view, ViewAnimations.Type.ALPHA, DURATION)
        listener?.onFinished(view)
    }

    /**
     * Hide [view] (GONE) at once, unless it is hidden already.
     */
    @JvmStatic
    fun hide(view: View, listener: ViewAnimations.AnimationListener?) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        view.animate().cancel()
        view.visibility = View.GONE
        view.alpha = 1f
        listener?.onFinished(view)
    }

    /** The property a show/hide animates. */
    enum class Property { ALPHA }
}
