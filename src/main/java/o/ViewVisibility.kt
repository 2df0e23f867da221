package o

import android.graphics.Rect
import android.view.View

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** True when the view is shown (it and its parents visible, attached) and part of it is on screen. */
fun View.isVisibleToUser(): Boolean = isShown && getGlobalVisibleRect(Rect())

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Removes the view from the layout (GONE). */
fun View.hide() {
    visibility = View.GONE
}

/** Shows the view when [visible] is true, hides it (GONE) otherwise. */
fun View.show(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Show and hide helpers under the name Java and Kotlin callers use, and the listener of a
 * visibility change.
 */
object ViewVisibility {

    /**
     * Told when a view's visibility was changed.
     */
    fun interface Listener {
        fun onVisibilityChanged(view: View, visible: Boolean)
    }

    @JvmStatic
    fun show(view: View) = view.show()

    @JvmStatic
    fun hide(view: View) = view.hide()

    @JvmStatic
    fun show(view: View, visible: Boolean) = view.show(visible)
}

/**
 * Makes the view VISIBLE. Returns true when its visibility changed; [listener] is told of it.
 */
fun View.setVisibleChanged(listener: ViewVisibility.Listener? = null): Boolean {
    if (visibility == View.VISIBLE) {
        return false
    }
    visibility = View.VISIBLE
    listener?.onVisibilityChanged(this, true)
    return true
}

/**
 * Makes the view GONE. Returns true when its visibility changed; [listener] is told of it.
 */
fun View.setGone(listener: ViewVisibility.Listener? = null): Boolean {
    if (visibility == View.GONE) {
        return false
    }
    visibility = View.GONE
    listener?.onVisibilityChanged(this, false)
    return true
}
