package app

import com.dradenia.android.sensors.R

/**
 * Formatter for returning human readable geographic coordinates.
 */
class LocationFormatter(required: Boolean = true) : ValueFormatter<TrackPoint>(R.string.location, null, required = required) {

    /**
     * Latitude comes before longitude. The formatted text then goes through toSizedText with
     * factor 0.9.
     */
    override fun format(value: TrackPoint): CharSequence {

        // create and return string
        val s = CoordinateFormatter.format(value.latitude, value.longitude)
        return s.toSizedText(0.9f)
    }

}
