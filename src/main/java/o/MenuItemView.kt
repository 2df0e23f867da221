package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A button of a grid menu ([GridMenu]): an icon above its title. */
class MenuItemView(context: Context) : LinearLayout(context) {

    private val iconView = ImageView(context)

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(iconView)
        titleView.gravity = Gravity.CENTER
        addView(titleView)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
    }
}
