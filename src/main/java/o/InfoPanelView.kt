package o

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Panel of information in an empty screen part: an icon, a title and a text, centred.
 */
object InfoPanelView {

    /** Fills [container] (its old views removed) with the icon [iconRes], [title] and [text]. */
    @JvmStatic
    fun setContent(container: LinearLayout, @DrawableRes iconRes: Int, title: CharSequence,
                   text: CharSequence) {
        val context = container.context
        container.removeAllViews()
        container.orientation = LinearLayout.VERTICAL
        container.gravity = Gravity.CENTER
        container.addView(ImageView(context).apply { setImageResource(iconRes) })
        container.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setText(title)
        })
        if (text.isNotEmpty()) {
            container.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setText(text)
            })
        }
    }
}
