package o

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Container of a screen's content that a [LoadingSwitcher] shows or hides. */
class ContentContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Stops a running fade and shows the content at full opacity. */
    fun reset() {
        animate().cancel()
        alpha = 1f
    }

    fun setShown(shown: Boolean) {
        visibility = if (shown) VISIBLE else GONE
    }
}
