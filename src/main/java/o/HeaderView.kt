package o

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Header of a search screen's level (the `header_view` of its layout): the icon and title of what
 * was chosen, a tap on it and an action button beside it.
 */
class HeaderView(root: View) {

    private val container: View = root.findViewById(R.id.header_view)
    private val icon: ImageView = root.findViewById(R.id.image_view_header_icon)
    private val title: TextView = root.findViewById(R.id.text_view_header_title)
    private val action: View = root.findViewById(R.id.image_button_header_action)

    /** No header: it is hidden and its listeners removed. */
    fun reset() {
        container.visibility = View.GONE
        container.setOnClickListener(null)
        setOnActionListener(null)
    }

    /** Shows the header with [text] and [image] (`null`: no icon). */
    fun setHeader(text: CharSequence?, image: Drawable?) {
        title.text = text ?: ""
        icon.setImageDrawable(image)
        icon.visibility = if (image != null) View.VISIBLE else View.GONE
        container.visibility = View.VISIBLE
    }

    /** A tap on the header runs [listener]. */
    fun setOnClickListener(listener: View.OnClickListener?) {
        container.setOnClickListener(listener)
    }

    /** The action button runs [listener]; `null` hides the button. */
    fun setOnActionListener(listener: View.OnClickListener?) {
        action.setOnClickListener(listener)
        action.visibility = if (listener != null) View.VISIBLE else View.GONE
    }
}
