package o

import android.view.View
import com.dradenia.locus.feature.stabilizedGps.StabilizedGpsActivity
import kotlin.math.roundToInt

object LayoutUtils {

	/**
	 * Mode 0 selects the first dimension, and any other value selects the second.
	 */
	private fun pickSize(mode: Int): Int = if (mode == 0) Dimensions.instance.first() else Dimensions.instance.second()

	private fun negateFloat(value: Float): Float = -value

	private fun intToNegFloat(value: Int): Float = -value.toFloat()

	fun size(mode: Int): Int = pickSize(mode)

	fun negInt(value: Int): Float = intToNegFloat(value)

	fun negate(value: Float): Float = negateFloat(value)

    private fun layoutView(view: View, activity: StabilizedGpsActivity) {
		val pos = Pages.pageAt(activity.currentTime())
		val x = PackedPoint.x(pos).roundToInt()
		val y = PackedPoint.y(pos).roundToInt()
		// Places the view at the page point for the activity's current time, rounded to whole
		// pixels, keeping its measured size.
		view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
	}

    fun layout(view: View, activity: StabilizedGpsActivity) = layoutView(view, activity)

	private val provider: DelayProvider = object : DelayBase {}

	fun delayProvider(): DelayProvider = provider

	/**
	 * Lays [view] out again and redraws it, on the next animation frame if [animate], else at
	 * once.
	 */
	fun refresh(view: View, animate: Boolean) {
		view.requestLayout()
		if (animate) view.postInvalidateOnAnimation() else view.invalidate()
	}
}
