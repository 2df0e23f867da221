package o

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.util.Property
import android.view.View
import java.util.WeakHashMap

/**
 * Showing and hiding of views, at once or animated. A hidden view ([isHidden]) is one taken
 * out of the layout (gone); views hidden by [hideInstantly] or [animateOut] keep their place.
 */
object ViewEffects {

    // length of the animations
    private const val DURATION = 200L

    // hide animations still running, by view
    private val outAnims = WeakHashMap<View, Animator>()

    /**
     * Show [view] at once.
     */
    @JvmStatic
    fun showInstantly(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }

    /**
     * Hide [view] at once (it keeps its place).
     */
    @JvmStatic
    fun hideInstantly(view: View) {
        view.animate().cancel()
        view.visibility = View.INVISIBLE
    }

    /**
     * `true` if [view] is taken out of the layout.
     */
    @JvmStatic
    fun isHidden(view: View): Boolean = view.visibility == View.GONE

    /**
     * Show [view] animating [property] from 0 to 1 (e.g. [View.ALPHA] fades it in).
     */
    @JvmStatic
    fun animateIn(view: View, property: Property<View, Float>) {
        outAnims.remove(view)?.let { it.removeAllListeners(); it.cancel() }
        view.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(view, property, 0f, 1f).setDuration(DURATION).start()
    }

    /**
     * Hide [view] animating [property] from 1 to 0 (e.g. [View.ALPHA] fades it out); it keeps
     * its place.
     */
    @JvmStatic
    fun animateOut(view: View, property: Property<View, Float>) {
        val anim = ObjectAnimator.ofFloat(view, property, 1f, 0f).setDuration(DURATION)
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (outAnims[view] === animation) outAnims.remove(view)
                view.visibility = View.INVISIBLE
                // back to full for the next show
                property.set(view, 1f)
            }
        })
        outAnims[view] = anim
        anim.start()
    }
}
