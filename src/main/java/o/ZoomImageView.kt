package o

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that zooms its picture around a point (up to [maximumScale]); gestures go to its
 * [attacher].
 */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** Largest zoom allowed. */
    var maximumScale = 3.0f

    /** Zoom state and gesture listener of the view. */
    val attacher = Attacher()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return attacher.detector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    inner class Attacher {

        internal val detector = GestureDetector(context, GestureDetector.SimpleOnGestureListener())

        /** Smallest zoom: the picture fitted in the view. */
        val minScale = 1.0f

        /** Zoom applied now. */
        val currentScale: Float
            get() = scaleX

        /** Listener of double taps on the view. */
        fun setOnDoubleTapListener(listener: GestureDetector.OnDoubleTapListener?) {
            detector.setOnDoubleTapListener(listener)
        }

        /** Zooms to [scale] (kept between [minScale] and [maximumScale]) around [x], [y]. */
        fun zoomTo(scale: Float, x: Float, y: Float, animate: Boolean) {
            val s = scale.coerceIn(minScale, maximumScale)
            pivotX = x
            pivotY = y
            if (animate) {
                animate().scaleX(s).scaleY(s).start()
            } else {
                scaleX = s
                scaleY = s
            }
        }
    }
}
