package o

import android.view.View

/** Runs view animations of [ViewAnimations]. */
object AnimationRunner {

    fun fadeOut(view: View, duration: Int, type: ViewAnimations.Type,
            listener: ViewAnimations.AnimationListener?) {
        ViewAnimations.hide(view, type, duration.toLong(), listener)
    }
}
