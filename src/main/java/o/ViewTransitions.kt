/*
 * Shows or hides a view with an alpha, scale or reveal animation. animate queues the work and
 * sends VISIBLE to animateIn, and INVISIBLE or GONE to animateOut. Each side either applies the
 * end state at once and calls the callback directly, or starts an AnimatorSet that is kept in the
 * view's tag. In that case InListener or OutListener applies the end state and calls the callback.
 * Both end states leave alpha and scale at 1.
 */
package o

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.DeviceSettings

object ViewTransitions {
    
    /**
     * Brings a view to VISIBLE at full alpha and scale 1. The animation starts from alpha 0 or
     * scale 0 unless it is skipped.
     */
    private fun animateIn(context: Context, view: View, effect: ViewAnimation.Type, callback: ViewAnimations.AnimationListener?) {
        // prepare the view
        ViewHelper.prepare(view)
        // This is read before clearViewAnimation, because cancelling ends the running animation. A
        // view that was mid-animation then snaps straight to shown.
        val wasAnimating = view.isAnimating

        view.clearViewAnimation()
        // The view is shown after the running animation is cancelled, as cancelling a hide ends
        // it with the view hidden.
        view.visibility = View.VISIBLE

        // animate only when not already animating and animations are enabled
        val animate = !wasAnimating &&
            DeviceSettings.isTransitionAnimationEnabled(context)

        // instant reveal
        if (!animate) {
            // Full alpha and scale are forced because an earlier hide or an interrupted animation
            // may have left them at partial values.
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            callback?.onFinished(view)
            return
        }

        val listener = InListener(view, callback)

        val set = AnimatorSet()
        // The set passes its interpolator to each child, so the decelerate curve with factor 2
        // also shapes the reveal animator.
        set.interpolator = DecelerateInterpolator(2f)

        when (effect) {
            ViewAnimation.Type.ALPHA -> {
                val animation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
                set.play(animation.also {
                    it.duration = 250
                    it.addListener(listener)
                })
            }
            ViewAnimation.Type.SCALE -> {
                val animX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f)
                val animY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f)
                // Only animX carries the listener, so onFinished runs once per transition. animY
                // has the same 250 ms duration, so both axes reach 1 together.
                set
                    .play(animX.also { it.duration = 250; it.addListener(listener) })
                    .with(animY.also { it.duration = 250 })
            }
            ViewAnimation.Type.REVEAL -> {
                val animator = RevealAnimator.reveal(view)
                animator.addListener(listener)
                set.play(animator)
            }
            else -> {}
        }

        set.start()
        // The running set replaces whatever tag the view held before.
        view.tag = set
    }

    private fun animateOut(
        context: Context,
        view: View,
        visibility: Int,
        effect: ViewAnimation.Type,
        callback: ViewAnimations.AnimationListener?
    ) {
        // prepare the view
        ViewHelper.prepare(view)
        // A view that is already hidden or already fading out is not animated again. Instead it
        // gets the requested visibility at once.
        val reuseStop = view.isHidden() || view.isFading
        val animate = !reuseStop &&
            DeviceSettings.isTransitionAnimationEnabled(context)

        // instant hide
        if (!animate) {
            view.visibility = visibility
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            callback?.onFinished(view)
            return
        }

        val listener = OutListener(view, visibility, callback)
        val set = AnimatorSet()

        // The accelerate curve with factor 0.5 eases gently into the exit.
        set.interpolator = AccelerateInterpolator(.5f)

        when (effect) {
            ViewAnimation.Type.ALPHA -> {
                val animation = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
                set.play(animation.also {
                    it.duration = 250
                    it.addListener(listener)
                })
            }
            ViewAnimation.Type.SCALE -> {
                val animX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f)
                val animY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f)
                set
                    .play(animX.also { it.duration = 250; it.addListener(listener) })
                    .with(animY.also { it.duration = 250 })
            }
            ViewAnimation.Type.REVEAL -> {
                val animator = RevealAnimator.hide(view)
                animator.addListener(listener)
                set.play(animator)
            }
            else -> {}
        }

        set.start()
        view.tag = set
    }

    /*
    Utility listeners to assure the callbacks are invoked at correct times.
     */
    class InListener(private val view: View, private val callback: ViewAnimations.AnimationListener?) : AnimatorListenerAdapter() {
        /**
         * onAnimationEnd also runs after a cancel, so an interrupted show still leaves full alpha
         * and scale and still fires the callback.
         */
        override fun onAnimationEnd(animation: Animator) {
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            view.postInvalidate()
            callback?.onFinished(view)
        }
    }
    class OutListener(
        private val view: View,
        private val visibility: Int,
        private val callback: ViewAnimations.AnimationListener?
    ) : AnimatorListenerAdapter() {
        /**
         * Visibility changes only here, so the view stays visible while it fades or shrinks. Alpha
         * and scale are then reset so that a later show starts from full values.
         */
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = visibility
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            view.postInvalidate()
            callback?.onFinished(view)
        }
    }

    /**
     * The work is deferred through UiHandler.post, and the context is read only when the posted
     * block runs.
     */
    fun animate(view: View, visibility: Int, effect: ViewAnimation.Type = ViewAnimation.Type.ALPHA, callback: ViewAnimations.AnimationListener? = null) {
        // enqueue the animation
        UiHandler.post {
            val context = view.context
            // Any visibility other than VISIBLE, INVISIBLE or GONE does nothing, and the callback
            // is never called.
            when (visibility) {
                View.VISIBLE -> {
                    animateIn(context, view, effect, callback)
                }
                View.INVISIBLE,
                View.GONE -> {
                    animateOut(context, view, visibility, effect, callback)
                }
            }
        }
    }
}
