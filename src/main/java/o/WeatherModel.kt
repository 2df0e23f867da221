package o

import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import java.util.Calendar

/**
 * Weather of one place as the weather screen shows it: the conditions now ([Week.getHeader]),
 * the days of the daily forecast and the 3-hourly events of each day.
 *
 * @param current conditions now, `null` if the service gave none
 * @param daily one event a day, the first is today
 * @param hourly 3-hourly forecast, `null` if the service gave none
 */
class WeatherModel(
    private val current: Event?,
    private val daily: Array<Event>,
    private val hourly: Forecast?
) {

    /** The week to show, `null` if nothing was loaded. */
    fun getWeek(): Week? {
        val header = current ?: daily.firstOrNull() ?: return null
        return Week(header, daily, hourly)
    }

    /** Conditions now and the days that follow. */
    class Week internal constructor(
        header: Event,
        private val daily: Array<Event>,
        private val hourly: Forecast?
    ) {
        private val headerDay = Day(header, hourly)
        private val header = Hour(header, headerDay)

        /** Conditions now. */
        fun getHeader(): Hour = header

        /** Day [index] (0 today), `null` past the last one. */
        fun getDay(index: Int): Day? {
            val event = daily.getOrNull(index) ?: return null
            return Day(event, hourly)
        }
    }

    /** One day: its summary event of the daily forecast and its 3-hourly events. */
    class Day internal constructor(
        private val event: Event,
        private val hourly: Forecast?
    ) {

        /** Date of the day. */
        fun getDate(): Calendar = event.calendar

        /** Address of the day's icon. */
        fun getIcon(): String = event.icon

        /** Place of the forecast. */
        fun getLocation(): Location2 = event.getLocation()

        /** Highest temperature of the day. */
        fun getTempMax(): Hour = Hour(event, this, event.tempMax)

        /** Lowest temperature of the day. */
        fun getTempMin(): Hour = Hour(event, this, event.tempMin)

        /** Event that gives the day's wind. */
        fun getWindHour(): Hour = Hour(event, this)

        /** Rain of the day in mm. */
        fun getRain(): Double = event.rainVolume.toDouble()

        /** Summary of the day. */
        fun getSummary(): Hour = Hour(event, this)

        /**
         * The 3-hourly events of the day, each at least [step] hours after the one before
         * (all of them for a step up to the forecast's own).
         */
        fun getHours(step: Int): List<Hour> {
            val events = hourly?.getDayEvents(event) ?: emptyArray()
            val hours = ArrayList<Hour>()
            var last: Event? = null
            for (e in events) {
                if (last == null || e.time - last.time >= step * 3600_000L) {
                    hours.add(Hour(e, this))
                    last = e
                }
            }
            if (hours.isEmpty()) {
                hours.add(Hour(event, this))
            }
            return hours
        }

        /** The event of the day nearest to [timeMillis]. */
        fun getHourAt(timeMillis: Long): Hour =
            getHours(0).minByOrNull { Math.abs(it.event.time - timeMillis) } ?: Hour(event, this)
    }

    /** One event: a time and the weather at it. */
    class Hour internal constructor(
        internal val event: Event,
        private val day: Day,
        private val temperature: Float = event.temp
    ) {

        fun getTime(): Calendar = event.calendar

        fun getDay(): Day = day

        fun getIcon(): String = event.icon

        /** Temperature as shown. */
        fun getTemperature(): String = WeatherFormatter.getTemperature().format(temperature.toDouble(), true)

        fun getTemperatureValue(): Double = temperature.toDouble()

        /** Wind speed in m/s. */
        fun getWindSpeed(): Double = event.windSpeed.toDouble()

        /** Direction the wind blows from, in degrees. */
        fun getWindBearing(): Double = event.windBearing.toDouble()

        /** Rain in mm. */
        fun getRainIntensity(): Double = event.rainVolume.toDouble()

        /** Chance of precipitation in percent. */
        fun getRainChance(): Int = event.precipitationChance

        /** Hour of the day. */
        fun getHour(): Int = event.getTimeHourOfDay()

        fun getSummary(): String = event.textDesc

        fun getHumidity(): Int = event.humidity

        /** Visibility in metres. */
        fun getVisibility(): Double = event.visibility

        /** Pressure in hPa. */
        fun getPressure(): Double = event.pressure.toDouble()
    }
}
