package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A button of a grid of buttons (see [DragButtonPanel.createGridButton]): an icon above its title.
 */
class GridButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
    }

    /** Title of the button. */
    fun getTitle(): CharSequence = titleView.text

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** View of the icon above the title. */
    fun getIconView(): ImageView = iconView

    /** Icon above the title, `null` for none. */
    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
    }
}
