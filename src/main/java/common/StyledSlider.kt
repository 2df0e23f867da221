package common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import com.google.android.material.slider.Slider

/** Material slider used by the app's slider dialogs. */
class StyledSlider @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : Slider(materialContext(context), attrs)

/**
 * The Material slider (its value label) needs a Material theme: a screen on an AppCompat theme
 * gets the Material components' light theme under the slider.
 */
private fun materialContext(context: Context): Context {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(com.google.android.material.R.attr.colorOnSurface, value, true)) {
        context
    } else {
        ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light)
    }
}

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
