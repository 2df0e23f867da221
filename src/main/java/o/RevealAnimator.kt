package o

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils

/**
 * Circular reveal of a view from its centre, used by [ViewTransitions] for the REVEAL effect.
 */
object RevealAnimator {

    /** The view grows from its centre up to a circle over its whole area. */
    fun reveal(view: View): Animator = ViewAnimationUtils.createCircularReveal(
        view, view.width / 2, view.height / 2, 0f, radius(view)
    ).setDuration(250)

    /** The view shrinks into its centre. */
    fun hide(view: View): Animator = ViewAnimationUtils.createCircularReveal(
        view, view.width / 2, view.height / 2, radius(view), 0f
    ).setDuration(250)

    private fun radius(view: View): Float =
        Math.hypot(view.width / 2.0, view.height / 2.0).toFloat()
}
