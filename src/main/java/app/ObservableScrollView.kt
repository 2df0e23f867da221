package app

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A scroll view that tells its [ScrollListener]s of every change of its scroll position.
 */
class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private val scrollListeners = ArrayList<ScrollListener>()

    fun addScrollListener(listener: ScrollListener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        for (listener in scrollListeners.toList()) {
            listener.onScrolled(this, l - oldl, t - oldt, oldl, oldt)
        }
    }
}
