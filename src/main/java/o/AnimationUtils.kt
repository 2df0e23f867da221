package o

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Showing and hiding of screen parts.
 */
object AnimationUtils {

    /** Runs [action] on the screen of [context] once the current step (a tap's feedback) is done. */
    fun execute(context: Context, action: () -> Unit) {
        android.os.Handler(context.mainLooper).post { action() }
    }

    /** Shows [view] when [visible] is true, hides it (GONE) otherwise. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = FabHelper.setVisible(view, visible)

    /**
     * Makes [view] a visible button of the screen of [context] that runs [listener] on a click.
     */
    @JvmStatic
    fun attachClickListener(context: Context, view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(listener)
        setVisible(view, listener != null)
    }

    /**
     * Empties [group] for new content: removes its child views, without the group's layout
     * animation unless [animated].
     */
    @JvmStatic
    fun animate(group: ViewGroup, animated: Boolean) {
        val transition = group.layoutTransition
        if (!animated) {
            group.layoutTransition = null
        }
        group.removeAllViews()
        group.layoutTransition = transition
    }

    /**
     * Shows or hides (fading in) the parts of the panel [group] below its first child, the header
     * row that stays shown.
     */
    @JvmStatic
    fun animateVisibility(group: ViewGroup, visible: Boolean) {
        for (i in 1 until group.childCount) {
            setVisibleAnimated(group.getChildAt(i), visible)
        }
    }

    /** Colours the floating button [fab] with [color], fading the change in. */
    @JvmStatic
    fun animateFab(fab: View, color: Int) {
        fab.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
        fab.alpha = 0f
        fab.animate().alpha(1f).setDuration(200L).start()
    }

    /** Shows or hides (GONE) [view], fading it in when it is shown. */
    @JvmStatic
    fun setVisibleAnimated(view: View, visible: Boolean) {
        if (visible && view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(200L).start()
        } else if (!visible) {
            view.visibility = View.GONE
        }
    }
}
