package o

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Small views built in code: a loading indicator inside a container and an error text.
 */
object ViewCreator {

    private const val TAG_LOADING = "ViewCreator.loading"

    /**
     * Add ([loading] true) the loading indicator of [container], or ([loading] false) empty the
     * container for the content that was loaded.
     */
    fun setLoading(container: ViewGroup, loading: Boolean) {
        val old = container.findViewWithTag<View>(TAG_LOADING)
        if (loading) {
            if (old == null) {
                container.addView(ProgressBar(container.context).apply { tag = TAG_LOADING })
            }
        } else {
            container.removeAllViews()
        }
    }

    /** Centred text view for an error message. */
    fun createErrorView(context: Context): TextView {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
    }
}
