package o

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Panel of information in an empty screen part: an icon, a title and a text, centred. Used as a
 * view of a layout, or through [INSTANCE] to fill any linear layout the same way.
 */
class InfoPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Shows the icon [iconRes] with the texts of [texts]: the first as title, the second below. */
    fun setContent(@DrawableRes iconRes: Int, vararg texts: InfoContent.ContentSpec) {
        Filler.setContent(this, iconRes, texts.getOrNull(0)?.text() ?: "",
            texts.getOrNull(1)?.text() ?: "")
    }

    /**
     * Fills linear layouts as an information panel.
     */
    object Filler {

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

    companion object {

        /** The filler, under the name the dual-screen list uses. */
        @JvmField
        val INSTANCE = Filler
    }

    /** Shows the icon [iconRes] with [title] and [text] below it. */
    fun setContent(@DrawableRes iconRes: Int, title: CharSequence, text: CharSequence) {
        Filler.setContent(this, iconRes, title, text)
    }
}
