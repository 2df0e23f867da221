package o

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils

/**
 * The fade of a view animator's pages: the new page fades in while the old one fades out.
 */
object FadeAnimations {

    /** Animation of the page coming in (fade in). */
    fun inAnimation(context: Context): Animation =
        AnimationUtils.loadAnimation(context, android.R.anim.fade_in)

    /** Animation of the page going out (fade out). */
    fun outAnimation(context: Context): Animation =
        AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
}
