package app

import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/**
 * Plays the view animation [resId] on this view.
 */
fun View.playAnimation(@AnimRes resId: Int) {
    startAnimation(AnimationUtils.loadAnimation(context, resId))
}
