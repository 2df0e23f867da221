package o

import android.content.Context
import android.view.View

/**
 * Showing and hiding of screen parts.
 */
object AnimationUtils {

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
}
