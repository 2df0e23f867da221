package o

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Fonts of views.
 */
object FontResolver {

    /** Sets [typeface] (the default font when `null`) to the texts of [view] and its children. */
    @JvmStatic
    fun setFont(view: View?, typeface: Typeface?) {
        when (view) {
            is TextView -> view.typeface = typeface ?: Typeface.DEFAULT
            is ViewGroup -> for (i in 0 until view.childCount) setFont(view.getChildAt(i), typeface)
        }
    }

    /** The default font of [style] (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    @JvmStatic
    fun resolve(style: Int): Typeface = Typeface.defaultFromStyle(style)

    /** Sets the default font to the texts of [window]'s views. */
    @JvmStatic
    fun applyTo(window: android.view.Window) = setFont(window.decorView, null)
}
