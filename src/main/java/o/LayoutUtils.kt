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
