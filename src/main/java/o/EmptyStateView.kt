package o

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Empty state of a list: an image above its texts (see [EmptyText]).
 */
class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /** Shows [imageRes] and [texts], one under another. */
    fun setContent(imageRes: Int, vararg texts: EmptyText.Text) {
        removeAllViews()
        addView(ImageView(context).also { it.setImageResource(imageRes) })
        for (text in texts) {
            addView(TextView(context).also {
                it.gravity = Gravity.CENTER
                it.text = text.resolve(context)
            })
        }
    }
}
