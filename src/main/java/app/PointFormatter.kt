/*
 * Formats a PointData as the string of its value(), passing five seconds in milliseconds (5000)
 * and the required flag to ValueFormatter.
 */
package app

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

/**
 * Formatter for returning point values as text.
 */
class PointFormatter(required: Boolean = true) : ValueFormatter<PointData>(R.string.point, null, TimeUnit.SECONDS.toMillis(5), required) {

    override fun format(value: PointData): CharSequence {
        return value.value().toString()
    }
}
