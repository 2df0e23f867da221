package o

import app.SensorValue
import com.dradenia.android.sensors.R

class Allocate(required: Boolean = true) : SensorValue<Float>(R.string.distance, 0f, isRequired = required) {

    /**
     * The distance (m) in the length units of the settings.
     */
    override fun format(value: Float): CharSequence =
        DisplayFormatter.distance().format(value.toDouble(), true)
}
