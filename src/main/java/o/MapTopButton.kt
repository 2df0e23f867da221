package o

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Button in the middle of the map's FAB panel (found by the id floating_action_button_top): a
 * frame holding the button itself ([view]).
 */
class MapTopButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The button itself: the frame's first child, the frame while it holds none. */
    val view: View
        get() = getChildAt(0) ?: this
}

/**
 * Sets the icon [icon] of a button of the map's panels ([view], when it shows an image) and its
 * click and long click listeners.
 */
fun setupButton(
    view: View,
    icon: Int,
    onClickListener: View.OnClickListener,
    onLongClickListener: View.OnLongClickListener?
) {
    (view as? android.widget.ImageView)?.setImageResource(icon)
    view.setOnClickListener(onClickListener)
    view.setOnLongClickListener(onLongClickListener)
}
