package o

import com.google.android.material.slider.Slider

/** Told of each change of the value of a slider set up by [setup]. */
interface SliderListener {
    fun onValueChanged(slider: Slider, value: Float, fromUser: Boolean)
}

/** Sets the slider to whole steps from [valueFrom] to [valueTo]; [listener] is told of changes. */
fun Slider.setup(valueFrom: Int, valueTo: Int, listener: SliderListener) {
    this.valueFrom = valueFrom.toFloat()
    this.valueTo = valueTo.toFloat()
    stepSize = 1f
    addOnChangeListener { slider, value, fromUser -> listener.onValueChanged(slider, value, fromUser) }
}
