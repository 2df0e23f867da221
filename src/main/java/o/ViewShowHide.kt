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

/** Removes the view from the layout (GONE). */
fun View.gone() {
    visibility = View.GONE
}
