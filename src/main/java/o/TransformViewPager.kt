/*
 * Wraps ViewPager so that swiping between pages can be switched off at runtime through
 * setPagingEnabled. Both touch callbacks check the flag before doing anything else.
 */
package o

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class TransformViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    /** Index of the page shown (the current item). */
    fun getCurrentPage(): Int = currentItem

    /**
     * Returning false while paging is off leaves the touch unconsumed, so the pager does not
     * scroll.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = if (pagingEnabled) {
        super.onTouchEvent(event)
    } else {
        false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // An IllegalArgumentException thrown by the superclass is logged and the event is treated
        // as not intercepted, so it does not propagate.
        try {
            if (pagingEnabled) {
                return super.onInterceptTouchEvent(event)
            }
        } catch (e: IllegalArgumentException) {
            e.logError("onInterceptTouchEvent($event)")
        }
        return false
    }
}
