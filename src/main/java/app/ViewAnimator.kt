package app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.Interpolator

/**
 * Animation of a view's position and scale, run by the view's own property animator.
 */
class ViewAnimator private constructor(private val view: View) {

    private val animator = view.animate()

    fun translationX(value: Float) = apply { animator.translationX(value) }

    fun translationY(value: Float) = apply { animator.translationY(value) }

    fun scaleX(value: Float) = apply { animator.scaleX(value) }

    fun scaleY(value: Float) = apply { animator.scaleY(value) }

    fun setDuration(duration: Long) = apply { animator.duration = duration }

    fun setInterpolator(interpolator: Interpolator?) = apply { animator.interpolator = interpolator }

    /** [listener] hears when the animation of the view ends; `null` for none. */
    fun setListener(listener: ViewAnimatorListenerAdapter?) = apply {
        animator.setListener(listener?.let {
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = it.onAnimationEnd(view)
            }
        })
    }

    fun start() = animator.start()

    companion object {
        @JvmStatic
        fun animate(view: View): ViewAnimator = ViewAnimator(view)
    }
}

/** Listener of a [ViewAnimator]. */
open class ViewAnimatorListenerAdapter {

    /** The animation of [view] ended. */
    open fun onAnimationEnd(view: View) {}
}
