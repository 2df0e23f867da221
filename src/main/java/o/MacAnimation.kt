package o

import android.view.View

/**
 * Animations with which a main screen panel shows its views again when it is refreshed.
 */
object MacAnimation {

    /**
     * Kind of the animation.
     */
    enum class Type {
        /** No animation, views just show their new state. */
        NONE,
        /** Views fade in. */
        ALPHA
    }

    /**
     * Length of an animation, in ms.
     */
    const val DURATION_MS = 250L

    /**
     * Show [view] again with the animation [type].
     */
    @JvmStatic
    fun show(view: View, type: Type) {
        when (type) {
            Type.NONE -> view.visibility = View.VISIBLE
            Type.ALPHA -> ViewAnimations.show(view, ViewAnimations.Type.ALPHA, DURATION_MS)
        }
    }
}
