package o

import android.widget.ViewAnimator

/**
 * Animations of view animators (flippers).
 */
object ViewAnimatorUtils {

    /** Pages of [animator] fade in and out when they change. */
    fun setupAnimations(animator: ViewAnimator) {
        animator.setInAnimation(animator.context, android.R.anim.fade_in)
        animator.setOutAnimation(animator.context, android.R.anim.fade_out)
    }
}
