package common

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Drawables that change with the state of their view.
 */
object StateDrawables {

    val instance: StateDrawables = this

    /** [checked] while the view is checked, [unchecked] otherwise. */
    fun create(checked: Drawable, unchecked: Drawable): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), checked)
        addState(intArrayOf(), unchecked)
    }
}
