package o

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView

/**
 * Helper to handle animations.
 */
object AnimationHelper {

    /**
     * Swap current image with a new one and apply animation.
     */
    fun swapImage(view: ImageView, bitmap: Bitmap) {
        // A fresh animation is loaded on every call, so this listener stays bound to this view
        // only.
        val anim = fadeOut(view.context)
        anim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {
            }

            // The bitmap is set only after the fade-out ends, so the old image fades out fully
            // before the new one fades in.
            override fun onAnimationEnd(animation: Animation) {
                view.setImageBitmap(bitmap)
                view.startAnimation(fadeIn(view.context))
            }

            override fun onAnimationRepeat(animation: Animation) {
                // do nothing
            }
        })
        // startAnimation replaces any animation already running on the view.
        view.startAnimation(anim)
    }

    /**
     * Get shake animation.
     */
    fun shake(): Animation {
        // CycleInterpolator(7) swings the 10 px offset to both sides, from -10 to +10 px, seven
        // times in 1000 ms, about 143 ms per cycle.
        val animation = TranslateAnimation(0f, 10f, 0f, 0f)
        animation.duration = 1000
        animation.interpolator = CycleInterpolator(7f)
        return animation
    }

    fun fadeIn(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
    }

    fun fadeOut(context: Context): Animation {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    interface Callback {
        fun apply(view: View)
    }

    /**
     * Defines known animation type.
     */
    enum class AnimationType {
        /**
         * Use alpha animation.
         */
        ALPHA,
        /**
         * Use scale animation.
         */
        SCALE,
        /**
         * Use reveal animation.
         */
        REVEAL
    }

    /** Shows [view] with the animation [type]. */
    @JvmStatic
    fun fadeIn(view: View?, type: ViewAnimation.Type) {
        view?.showAnimated(type)
    }

    /** Hides [view] with the animation [type]. */
    @JvmStatic
    fun fadeOut(view: View?, type: ViewAnimation.Type) {
        view?.hideAnimated(type)
    }
}
