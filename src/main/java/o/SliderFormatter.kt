package o

import com.google.android.material.slider.Slider

/**
 * Formats the value of a slider set up by [setupSlider] (which names it `ValueFormatter`; that
 * name in this package is the chart stand-in's) and is told of its touches and changes.
 */
interface SliderFormatter {

    /** Text of the slider's label for [value]. */
    fun format(value: Float): String

    fun onStartTracking(slider: Slider) {}

    fun onStopTracking(slider: Slider) {}

    fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {}
}
