package common

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.slider.Slider

/** Material slider used by the app's slider dialogs. */
class StyledSlider @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : Slider(context, attrs)

/** Receives value changes of a [StyledSlider]. */
interface SliderChangeListener {
    fun onValueChange(slider: StyledSlider, value: Float, fromUser: Boolean)
}

/**
 * Sets the slider to whole steps from 0 to [valueTo], puts it on [value] and registers [listener].
 */
fun StyledSlider.setup(value: Int, valueTo: Float, listener: SliderChangeListener) {
    valueFrom = 0f
    this.valueTo = valueTo
    stepSize = 1f
    this.value = value.toFloat().coerceIn(valueFrom, valueTo)
    addOnChangeListener { slider, v, fromUser ->
        listener.onValueChange(slider as StyledSlider, v, fromUser)
    }
}
