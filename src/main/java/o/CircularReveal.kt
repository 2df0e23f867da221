package o

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils

object CircularReveal {

    /**
     * The view must already be laid out: with width and height 0 the radius is 0 and nothing is
     * revealed. The returned animator is not started; the caller must call start().
     */
    fun reveal(view: View, duration: Long = 300L, startDelay: Long = 0L): Animator {
        // get the center for the clipping circle
        val cx = view.width / 2
        // The radius is half the diagonal, so the circle reaches the corners; a 200x100 view gives
        // cx 100, cy 50, radius about 111.8.
        val cy = view.height / 2

        // get the final radius for the clipping circle
        val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

        // create the animator for this view (the start radius is zero)
        return ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius).apply  {
            this.duration = duration
            this.startDelay = startDelay
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Visibility is set when the animation starts, so the view can stay hidden
                    // until the growing circle begins.
                    view.changeVisibility(View.VISIBLE)
                }
            })
        }
    }

    fun hide(view: View, duration: Long = 300L, startDelay: Long = 0L): Animator {
        // get the center for the clipping circle
        val cx = view.width / 2
        val cy = view.height / 2

        // get the initial radius for the clipping circle
        val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

        // create the animation (the final radius is zero)
        return ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0f).apply {
            this.duration = duration
            this.startDelay = startDelay
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    // The clip is removed once the animator ends, so without hiding here the view
                    // would show fully again.
                    view.changeVisibility(View.INVISIBLE)
                }
            })
        }
    }
}
