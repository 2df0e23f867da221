/*
 * Converts weather service responses into domain Event objects, one per hourly or daily entry, and
 * wraps hourly results in a Forecast. toForecast works out the step between entries from the first
 * two timestamps, copies the city's timezone and coordinates onto each entry, then maps each one
 * through toEvent. toEvents maps daily entries through convert. Both paths turn second timestamps
 * into milliseconds, pick a java.util.TimeZone whose offset matches at the event time, and build
 * icon URLs from the configured base URL.
 */
package o

import com.dradenia.android.library.weather.api.data.network.model.data.ForecastDay
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWeather
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastDailyResponse
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastHourlyResponse
import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The converter from OWM responses to domain objects.
 */
class PrimitiveArray : Persister {

    // API

    override fun toForecast(response: ForecastHourlyResponse): Forecast {
        // Needs at least two entries, or the index access fails. The difference is in seconds, so
        // 10800 gives HOUR_3, 3600 gives HOUR_1, and any other step, such as 86400, gives CURRENT.
        val multi = response.list[1].dt - response.list[0].dt
        val interval = when {
            multi == TimeUnit.HOURS.toSeconds(3) -> Event.Interval.HOUR_3
            multi == TimeUnit.HOURS.toSeconds(1) -> Event.Interval.HOUR_1
            else -> Event.Interval.CURRENT
        }
        return response.list.map {
            // map potentially missing data from the city
            it.timezone = response.city.timezone
            // Both values are overwritten even when the entry already had them. The response's own
            // entry objects are changed in place, so a caller that reuses the response sees the
            // city values.
            it.coord = response.city.coord
            toEvent(it, interval)
        }.toTypedArray().let {
            Forecast(it)
        }
    }

    /**
     * Daily entries get no city timezone or coordinates here, so convert uses offset 0 and 0.0 for
     * latitude and longitude.
     */
    override fun toEvents(response: ForecastDailyResponse): Array<Event> {
        return response.list.map {
            convert(it)
        }.toTypedArray()
    }

    /**
     * first() throws if the weather list is empty. For example, timezone 7200 becomes 7,200,000 ms
     * and is matched at the instant dt × 1000.
     */
    override fun toEvent(event: ForecastEvent, interval: Event.Interval): Event {
        // A missing timezone counts as offset 0. The service gives the offset in seconds.
        val calculateTimeZone = timeZoneForOffset((event.dt * 1000), (event.timezone ?: 0) * 1000)
        // For precipitationChance, a pop of 0.37 gives 37. toInt truncates, so 0.999 gives 99.
        return Event(
            // common
            time = event.dt.toLong() * 1000L,
            timeZone = calculateTimeZone,
            interval = interval,
            // location
            longitude = event.coord?.lon ?: 0.0,
            latitude = event.coord?.lat ?: 0.0,
            // weather
            textMain = event.weather.first().main,
            textDesc = event.weather.first().description,
            icon = event.weather.first().iconUrl(),
            // temperature snapshot
            temp = event.main.temp.toFloat(),
            tempFeel = event.main.feels_like.toFloat(),
            tempMin = event.main.temp_min.toFloat(),
            tempMax = event.main.temp_max.toFloat(),
            // atmospherics
            humidity = event.main.humidity,
            windSpeed = event.wind.speed.toFloat(),
            windBearing = event.wind.deg.toFloat(),
            precipitationChance = ((event.pop ?: 0.0F) * 100.0F).toInt(),
            rainVolume = if (interval == Event.Interval.HOUR_3) {
                // Only HOUR_3 reads the 3-hour amount. HOUR_1 and CURRENT both read the 1-hour
                // amount. A missing rain block or field gives 0.
                event.rain?.volume3h ?: 0.0F
            } else {
                event.rain?.volume1h ?: 0.0F
            },
            snowVolume = if (interval == Event.Interval.HOUR_3) {
                event.snow?.volume3h ?: 0.0F
            } else {
                event.snow?.volume1h ?: 0.0F
            },
            visibility = event.visibility.toDouble(),
            // pressure
            cloudCover = event.clouds.all,
            pressure = event.main.pressure
        )
    }

    /**
     * Builds a DAY event from a daily entry, using its day temperatures and 0.0 visibility. The
     * time zone is matched for offset 0, so the result is the first available zone at UTC at that
     * moment, not the place's local zone.
     */
    fun convert(day: ForecastDay): Event {
        return Event(
            // common
            time = day.dt.toLong() * 1000L,
            timeZone = timeZoneForOffset((day.dt * 1000), 0),
            interval = Event.Interval.DAY,
            // location
            longitude = 0.0,
            latitude = 0.0,
            // weather
            textMain = day.weather.first().main,
            textDesc = day.weather.first().description,
            icon = day.weather.first().iconUrl(),
            // temperature snapshot
            temp = day.temp.day.toFloat(),
            tempFeel = day.feels_like.day.toFloat(),
            tempMin = day.temp.min.toFloat(),
            tempMax = day.temp.max.toFloat(),
            // atmospherics
            humidity = day.humidity,
            windSpeed = day.speed.toFloat(),
            windBearing = day.deg.toFloat(),
            precipitationChance = ((day.pop ?: 0.0F) * 100.0F).toInt(),
            rainVolume = day.rain?.toFloat() ?: 0f,
            snowVolume = day.snow?.toFloat() ?: 0f,
            visibility = 0.0,
            // pressure
            cloudCover = day.clouds,
            pressure = day.pressure
        )
    }

    // INTERNAL

    /**
     * Find a time zone that has the given offset at the given time in ms.
     */
    private fun timeZoneForOffset(utcOffset: Long, offsetMillis: Int): TimeZone {
        // Scans every ID in getAvailableIDs order and returns the first match. Many zones share an
        // offset, so the chosen zone can differ from the real location in its daylight saving
        // rules at other dates.
        val timezones = TimeZone.getAvailableIDs()
        for (timezone in timezones) {
            if (TimeZone.getTimeZone(timezone).getOffset(utcOffset) == offsetMillis) {
                return TimeZone.getTimeZone(timezone)
            }
        }
        // Used when no zone has the exact offset at that instant.
        return TimeZone.getDefault()
    }

    /**
     * Return default path for given weather icon.
     */
    private fun ForecastEventWeather.iconUrl(): String {
        // The file name is appended straight after base with no separator, so any trailing slash
        // must already be part of baseUrl.
        val base = Weather.instance.config().baseUrl()
        // Ids 801 to 803 pick a night or day file from the icon code. For example, 801 with "02n"
        // gives 27.png, and any other code gives 28.png. Id 804 gives 26.png either way. All other
        // ids fall through to the icon-code table, where an unknown code gives 23.png.
        return when (id) {
            801 -> {
                if (icon == "02n") "${base}27.png"
                else "${base}28.png"
            }
            802 -> {
                if (icon == "03n") "${base}29.png"
                else "${base}30.png"
            }
            803 -> {
                if (icon == "04n") "${base}33.png"
                else "${base}34.png"
            }
            804 -> {
                if (icon == "04n") "${base}26.png"
                else "${base}26.png"
            }
            else -> base + when (icon) {
                "01d" -> "32.png" // "clear day"
                "01n" -> "31.png" // "clear night"
                "02d" -> "28.png" // "few clouds day"
                "02n" -> "27.png" // "few clouds night"
                "03d" -> "30.png" // "cloudy"
                "03n" -> "29.png" // "cloudy night"
                "04d" -> "26.png" // "broken clouds (clouds)"
                "04n" -> "26.png" // "broken clouds (clouds night)"
                "09d" -> "01.png" // "shower"
                "09n" -> "01.png" // "shower"
                "10d" -> "08.png" // "rain"
                "10n" -> "08.png" // "rain"
                "11d" -> "00.png" // "thunder"
                "11n" -> "00.png" // "thunder"
                "13d" -> "15.png" // "snow"
                "13n" -> "15.png" // "snow"
                "50d" -> "20.png" // "fog"
                "50n" -> "20.png" // "fog"
                else -> "23.png" // not available
            }
        }
    }
}
