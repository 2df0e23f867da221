package o

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Overlay over the main screen that, while the screen is locked, takes every touch so that
 * nothing under it reacts.
 */
class LockScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // true while the overlay takes the touches
    private var catching = false

    /**
     * Puts the overlay over the [host]'s screen and starts taking its touches.
     */
    fun attach(host: Activity) {
        catching = true
        visibility = View.VISIBLE
        bringToFront()
        host.window.decorView.invalidate()
    }

    /**
     * With [unlocked], the overlay lets touches through again.
     */
    fun lockUi(unlocked: Boolean) {
        catching = !unlocked
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return catching || super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return catching
    }
}
