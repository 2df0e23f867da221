package o

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.MotionDurationScale

/**
 * Motion duration scale backed by Compose snapshot state, so scaleFactor reflects each setScale
 * call. The scale starts at 1.
 */
class ScaleContextElement : MotionDurationScale {
    private val scale = mutableFloatStateOf(1f)

    fun setScale(newScale: Float) {
        scale.floatValue = newScale
    }

    override val scaleFactor: Float
        get() = scaleValue()

    fun scaleValue(): Float {
        return scale.floatValue
    }
}
