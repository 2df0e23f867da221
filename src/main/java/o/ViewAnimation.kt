package o

import android.view.View
import androidx.core.view.doOnAttach

/**
 * Animations with which a single view is shown or hidden ([showAnimated], [hideAnimated]).
 */
object ViewAnimation {

    /**
     * Kind of the animation.
     */
    enum class Type {
        /** View fades in or out. */
        ALPHA,
        /** View grows from or shrinks to its centre. */
        SCALE,
        /** View is shown or hidden in a growing or shrinking circle ([ViewTransitions]). */
        REVEAL
    }

    /**
     * Length of an animation, in ms.
     */
    const val DURATION_MS = 250L
}

/**
 * Show the view with the animation [type]; a view already visible is left as it is, unless it is
 * still shrinking or fading away, in which case it comes back.
 */
fun View.showAnimated(type: ViewAnimation.Type) {
    if (visibility == View.VISIBLE) {
        if (type == ViewAnimation.Type.SCALE && (scaleX != 1f || scaleY != 1f)) {
            animate().cancel()
            animate().scaleX(1f).scaleY(1f).setDuration(ViewAnimation.DURATION_MS)
                .setListener(null).start()
        } else if (type == ViewAnimation.Type.ALPHA && alpha != 1f) {
            animate().setListener(null).cancel()
            animate().alpha(1f).setDuration(ViewAnimation.DURATION_MS).start()
        }
        return
    }
    when (type) {
        ViewAnimation.Type.ALPHA ->
            ViewAnimations.show(this, ViewAnimations.Type.ALPHA, ViewAnimation.DURATION_MS)
        ViewAnimation.Type.SCALE -> {
            animate().cancel()
            scaleX = 0f
            scaleY = 0f
            visibility = View.VISIBLE
            animate().scaleX(1f).scaleY(1f).setDuration(ViewAnimation.DURATION_MS)
                .setListener(null).start()
        }
        ViewAnimation.Type.REVEAL -> ViewTransitions.animate(this, View.VISIBLE, type)
    }
}

/**
 * Hide the view (GONE) with the animation [type]; a view already gone is left as it is.
 */
fun View.hideAnimated(type: ViewAnimation.Type) {
    if (visibility == View.GONE) {
        return
    }
    when (type) {
        ViewAnimation.Type.ALPHA ->
            ViewAnimations.hide(this, ViewAnimations.Type.ALPHA, ViewAnimation.DURATION_MS, null)
        ViewAnimation.Type.SCALE -> {
            animate().cancel()
            animate().scaleX(0f).scaleY(0f).setDuration(ViewAnimation.DURATION_MS)
                .withEndAction {
                    visibility = View.GONE
                    scaleX = 1f
                    scaleY = 1f
                }.start()
        }
        ViewAnimation.Type.REVEAL -> ViewTransitions.animate(this, View.GONE, type)
    }
}

/**
 * Change the width and height of the view to [size] pixels, animated.
 */
fun View.transitionSize(size: Float) {
    val target = size.toInt()
    val params = layoutParams ?: return
    val from = if (params.width > 0) params.width else width
    if (from <= 0 || from == target) {
        params.width = target
        params.height = target
        layoutParams = params
        return
    }
    val animator = android.animation.ValueAnimator.ofInt(from, target)
    animator.duration = ViewAnimation.DURATION_MS
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        params.width = value
        params.height = value
        layoutParams = params
    }
    animator.start()
}

/**
 * True when the view is not shown (INVISIBLE or GONE).
 */
fun View.isHidden(): Boolean = visibility != View.VISIBLE

/** Show the view with the animation [type] (as [showAnimated]). */
fun View.setVisible(type: ViewAnimation.Type) = showAnimated(type)

/** Runs [action] once the view is attached to a window (at once when it is attached already). */
fun View.whenAttached(action: () -> Unit) = doOnAttach { action() }
