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
 * Takes the view away (GONE), as the callers that hide a button or a panel with it expect: the
 * panel of such buttons checks for GONE.
 */
fun View.invisible() {
    visibility = View.GONE
}

/** Sets the view's [visibility] (VISIBLE, INVISIBLE or GONE). */
fun View.changeVisibility(visibility: Int) {
    this.visibility = visibility
}

/** `true` if the text is not null and not empty, the same as [StringUtils.isValid]. */
fun CharSequence?.isValid(): Boolean = StringUtils.isValid(this)

/** Removes the view from the layout (GONE). */
fun View.gone() {
    visibility = View.GONE
}

/** Shows this view (VISIBLE), faded in for [type]. */
fun View.showM(type: AnimationType.Property? = null) {
    if (type == null) FabHelper.show(this) else FabHelper.show(this, type)
}

/** Hides this view (GONE), faded out for [type]. */
fun View.hideM(type: AnimationType.Property? = null) {
    if (type == null) FabHelper.hide(this) else FabHelper.hide(this, type)
}
