package o

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Values of the weather screen as text. The weather service answers in metric units (the client
 * asks for "metric"): temperatures in degrees Celsius, wind in m/s, distances in metres.
 */
object WeatherFormatter {

    /** A value with its unit. */
    open class UnitFormat(private val unit: String, private val factor: Double, private val decimals: Int) {

        /** The value as text, with its unit if [withUnit]. */
        fun format(value: Double, withUnit: Boolean): String {
            val text = formatNumber(value * factor, decimals)
            return if (withUnit) "$text $unit" else text
        }

        fun format(value: Float, withUnit: Boolean): String = format(value.toDouble(), withUnit)

        /** Unit the value is shown in. */
        fun getUnit(value: Double): CharSequence = unit
    }

    private val speed = UnitFormat("km/h", 3.6, 0)
    private val temperature = UnitFormat("°C", 1.0, 0)

    /** Wind speed, from m/s. */
    fun getSpeed(): UnitFormat = speed

    /** Distance, from metres, in the length units of the settings. */
    fun getDistance(): UnitDistance = DisplayFormatter.distance()

    /** Temperature, from degrees Celsius. */
    fun getTemperature(): UnitFormat = temperature

    /** Time of day of [time], e.g. "14:00". */
    fun formatTime(time: Calendar): String =
        String.format(Locale.ROOT, "%d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))

    /** [value] with [decimals] decimal places. */
    fun formatNumber(value: Double, decimals: Int): String {
        val pattern = if (decimals > 0) "0." + "0".repeat(decimals) else "0"
        return DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.getDefault())).format(value)
    }
}
