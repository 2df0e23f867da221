package o

import android.animation.AnimatorSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ViewAnimator
import androidx.fragment.app.FragmentTransaction
import app.DeviceSettings
import com.dradenia.android.library.core.R

/**
 * Apply fade in/out animations.
 */
fun FragmentTransaction.withFadeAnimation(): FragmentTransaction = setCustomAnimations(
    android.R.animator.fade_in,
    android.R.animator.fade_out,
    android.R.animator.fade_in,
    android.R.animator.fade_out
)

/**
 * Set animation for sliding left in and sliding left out of animator.
 */
fun ViewAnimator.setSlideLeftAnimation() =
    setSlideAnimation(R.anim.slide_in_left, R.anim.slide_out_left)

/**
 * Set fade guiAnimation for passed animator.
 */
fun ViewAnimator.setFadeAnimation() {
    // When animations are unsupported, the animator keeps whatever in/out animations it already
    // had.
    if (!DeviceSettings.isTransitionAnimationEnabled(context)) return
    // Load failures are logged, not thrown; if only the out animation fails, the new in animation
    // stays applied.
    try {
        inAnimation = FadeAnimations.inAnimation(context)
        outAnimation = FadeAnimations.outAnimation(context)
    } catch (e: Exception) {
        logError(e, "ViewAnimator.setFadeAnimation()")
    }
}

/**
 * Set animation for transition in[inId] and out[outId] for passed animator.
 */
private fun ViewAnimator.setSlideAnimation(
    inId: Int,
    outId: Int
) {
    if (!DeviceSettings.isTransitionAnimationEnabled(context)) return
    try {
        inAnimation = AnimationUtils.loadAnimation(context, inId)
        outAnimation = AnimationUtils.loadAnimation(context, outId)
    } catch (e: Exception) {
        logError(e, "ViewAnimator.setSlideAnimation()")
    }
}

/**
 * A zero resource id means no animation, so any running animation is cleared instead.
 */
fun View.startViewAnimation(animResId: Int) {
    if (animResId != 0) {
        startAnimation(AnimationUtils.loadAnimation(context, animResId))
    } else {
        clearAnimation()
    }
}

/**
 * Clear old animation, if exists.
 */
fun View.clearViewAnimation() {
    // clear old animation
    val lastAnim = animation
    clearAnimation()

    // stop AnimatorSet if available
    val set = tag
    // An AnimatorSet kept in the view tag is cancelled instead, and the plain animation's listener
    // then stays attached.
    if (set is AnimatorSet) {
        set.cancel()
        return
    }

    // stop normal guiAnimation
    lastAnim?.setAnimationListener(null)
    lastAnim?.cancel()
}

/**
 * True while the animator set kept in the view's tag (see [ViewTransitions]) runs.
 */
val View.isAnimating: Boolean
    get() = (tag as? android.animation.Animator)?.isRunning == true

/**
 * True while the view is animated and partly transparent, in the middle of a fade.
 */
val View.isFading: Boolean
    get() = isAnimating && alpha < 1f
