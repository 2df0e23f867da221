package o

import android.view.View

/** Makes the view visible (VISIBLE). */
fun View.visible() {
    visibility = View.VISIBLE
}

/** Makes the view visible (VISIBLE); the same as [visible], under the name other callers use. */
fun View.setVisible() {
    visibility = View.VISIBLE
}

/** Shows the view (VISIBLE) when [visible] is true, removes it from the layout (GONE) otherwise. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Shows the view when [visible] is true, hides it (GONE) otherwise, with the animation [anim].
 */
fun View.setVisible(visible: Boolean, anim: ViewAnimation.Type) {
    if (visible) showAnimated(anim) else hideAnimated(anim)
}

/** Removes the view from the layout (GONE). */
fun View.gone() {
    visibility = View.GONE
}
