@file:JvmName("AnimationHelper")

package common

import android.animation.ValueAnimator
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.dradenia.android.library.core.R

// Utils for working with views and showing animations.

fun showWithAnimation(view: ViewGroup) {
    // The view is shown first, so the grow animation plays on a visible view.
    show(view)

    if (AnimationSettings.animationsEnabled(view.context)) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                view.context, R.anim.qa_grow_from_top
            )
        )
    }
}

fun hideWithAnimation(
    view: ViewGroup,
    visibilityDef: Boolean) {

    // hide immediately, without animation
    if (!AnimationSettings.animationsEnabled(view.context)) {
        hide(view)
        // With visibilityDef, the hidden state is also recorded in the shared visibility helper.
        if (visibilityDef) {
            ViewStates.visibilityHelper.set(view, false)
        }
        return
    }
    val anim = AnimationUtils.loadAnimation(
        view.context, R.anim.qa_shrink_from_bottom)
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            // hook not needed
        }

        // Hiding waits for the shrink animation to end, so the view stays visible while it plays.
        override fun onAnimationEnd(animation: Animation) {
            hide(view)
            if (visibilityDef) {
                ViewStates.visibilityHelper.set(view, false)
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
            // hook not needed
        }
    })
    view.startAnimation(anim)
}

/**
 * Animate height of a view to the target value.
 *
 * @param view   view for which animation should be done
 * @param height target height of view
 */
fun animateHeight(view: ViewGroup, height: Int) {
    // stop previous height animation
    clearAnimations(view)

    // if heights are same, nothing needed
    if (view.measuredHeight == height) {
        return
    }

    // create animator
    val valueAnimator =
        ValueAnimator.ofInt(view.measuredHeight, height)
    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        var lastValue = -1
        var isCanceled = false
        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (isCanceled) {
                return
            }

            // check that update is valid
            val value: Int = lastValue
            // The first update only records the start value; later ones compare the current height
            // with the last applied one.
            if (lastValue == -1) {
                lastValue = animation.animatedValue as Int
            } else if (view.layoutParams.height != value) {
                AppLog.Messages.log(
                    "setHeightAnimated($height), view meanwhile modified, animation stopped"
                )
                // Something else changed the height since the last frame, so the animation stops
                // rather than overwrite it; isCanceled ignores updates arriving after end().
                isCanceled = true
                valueAnimator.end()
                return
            }

            // store next value
            lastValue = animation.animatedValue as Int

            // apply new params to view
            val params = view.layoutParams
            params.height = lastValue
            view.layoutParams = params
        }
    })
    // Runs for 250 ms from the measured height to the target height.
    valueAnimator.duration = 250
    valueAnimator.start()
}
