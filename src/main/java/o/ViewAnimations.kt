package o

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.dradenia.locus.core.R

/** Kinds of view animations and the callback told when one ends. */
object ViewAnimations {

    enum class Type {
        /** Fade by changing the view's alpha. */
        ALPHA
    }

    interface AnimationListener {
        fun onFinished(view: View)
    }

    /** Fade [view] in (alpha, 250 ms, as ViewUtils.animate). */
    fun fadeIn(view: View) = show(view, Type.ALPHA, 250L)

    /** Fade [view] out and hide it (alpha, 250 ms). */
    fun fadeOut(view: View) = hide(view, Type.ALPHA, 250L, null)

    /** Make [view] visible, fading it in from transparent. */
    fun show(view: View, type: Type, durationMillis: Long) {
        when (type) {
            Type.ALPHA -> {
                view.animate().cancel()
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view.animate().alpha(1f).setDuration(durationMillis).setListener(null).start()
            }
        }
    }

    /** Fade [view] out, hide it (GONE) and tell [listener]. */
    fun hide(view: View, type: Type, durationMillis: Long, listener: AnimationListener?) {
        when (type) {
            Type.ALPHA -> {
                view.animate().cancel()
                view.animate().alpha(0f).setDuration(durationMillis)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                view.animate().setListener(null)
                                view.visibility = View.GONE
                                view.alpha = 1f
                                listener?.onFinished(view)
                            }
                        }).start()
            }
        }
    }

    /** Make [view] visible, fading it in (alpha, 250 ms). */
    fun show(view: View) = show(view, Type.ALPHA, 250L)

    /** Give [view] the [height] at once, without animation (0: no height). */
    fun reset(view: View, height: Int) {
        view.animate().cancel()
        view.layoutParams?.let {
            it.height = height
            view.layoutParams = it
        }
    }

    /**
     * Fade [view] in (250 ms) unless it is shown or being shown already, so it may be called on
     * every change (a scroll) without restarting the fade.
     */
    fun show(view: View, type: Type) {
        if (view.visibility == View.VISIBLE && view.getTag(R.id.view_animation_target) != false) {
            return
        }
        view.setTag(R.id.view_animation_target, true)
        show(view, type, 250L)
    }

    /** Fade [view] out and hide it (250 ms) unless it is hidden or being hidden already. */
    fun hide(view: View, type: Type) {
        if (view.visibility != View.VISIBLE || view.getTag(R.id.view_animation_target) == false) {
            return
        }
        view.setTag(R.id.view_animation_target, false)
        hide(view, type, 250L, null)
    }
}
