package o

import com.dradenia.android.sensors.R

class Allocate(required: Boolean = true) : SensorValue<Float>(id = R.string.distance, unit = 0f, required = required) {

    /**
     * The cast throws ClassCastException if the shared formatter is not a DecodingFormatExtractor.
     */
    override fun write(value: Float): CharSequence =
        (FormatterHolder.formatter() as DecodingFormatExtractor).format(value)
}
