package o

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Pager of a screen with tabs (the tab strip is its child in the layout).
 */
class TabPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /** Position of the page shown now. */
    fun getCurrentPosition(): Int = currentItem

    // the user may swipe between the pages
    private var pagingEnabled = true

    /** The user may ([enabled]) or may not swipe between the pages. */
    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    /** Position of the page shown now, as [getCurrentPosition]. */
    fun getCurrentPage(): Int = currentItem

    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)
}
