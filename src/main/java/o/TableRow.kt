package o

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Overview panel at the top of an info screen: an image (a click opens its address), a title and
 * a subtitle.
 */
class TableRow(context: Context) : LinearLayout(context) {

    private val image = ImageView(context)
    private val title = TextView(context)
    private val subtitle = TextView(context)
    private var imageUrl: String? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        image.setImageResource(android.R.drawable.sym_def_app_icon)
        image.setOnClickListener {
            val url = imageUrl
            if (!url.isNullOrEmpty()) {
                IntentHelper.openUrl(context, url)
            }
        }
        addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        title.setTypeface(Typeface.DEFAULT_BOLD)
        title.gravity = Gravity.CENTER
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        subtitle.gravity = Gravity.CENTER
        addView(subtitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Width and height of the image, pixels. */
    fun setImageSize(size: Int) {
        image.layoutParams = LayoutParams(size, size)
    }

    /** Address the image opens. */
    fun setImageUrl(url: String?) {
        imageUrl = url
    }

    /** Font of the title. */
    fun setIcon(typeface: Typeface?) {
        title.typeface = typeface
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle.text = HtmlFormatter.fromHtml(text?.toString() ?: "")
    }
}
