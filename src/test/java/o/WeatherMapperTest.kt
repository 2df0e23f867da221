package o

import com.dradenia.android.library.weather.api.data.network.model.data.City
import com.dradenia.android.library.weather.api.data.network.model.data.Coordinates
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventClouds
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventMain
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWeather
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWind
import com.dradenia.android.library.weather.api.data.network.model.data.Rain
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastHourlyResponse
import com.dradenia.android.library.weather.api.domain.model.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A 3-hourly forecast from the weather service becomes events at the city's place, with
 * precipitation chance in percent, the 3-hour rain volume and icons from the configured address.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherMapperTest {

    private fun event(dt: Long, pop: Float, rain3h: Float) = ForecastEvent(
        dt = dt, timezone = null, coord = null,
        main = ForecastEventMain(12.5f, 11f, 10f, 14f, 1013, 80),
        weather = arrayOf(ForecastEventWeather(500, "Rain", "light rain", "10d")),
        clouds = ForecastEventClouds(75), wind = ForecastEventWind(3.5f, 270),
        visibility = 10000, pop = pop, rain = Rain(volume3h = rain3h), snow = null)

    @Test
    fun hourlyForecastIsMappedToEvents() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val start = 1_700_000_000L
        val response = ForecastHourlyResponse("200", 2,
            arrayOf(event(start, 0.456f, 1.2f), event(start + 3 * 3600, 0f, 0f)),
            City(1, "Brno", Coordinates(16.6, 49.2), "CZ", 400000, 3600, 0, 0))

        val persister: Persister = PrimitiveArray()
        val forecast = persister.toForecast(response)!!

        assertEquals(2, forecast.events.size)
        val first = forecast.events[0]
        assertEquals(Event.Interval.HOUR_3, first.interval)
        assertEquals(start * 1000L, first.time)
        assertEquals(45, first.precipitationChance)
        assertEquals(1.2f, first.rainVolume, 0.0001f)
        assertEquals(49.2, first.getLocation().lat, 1e-9)
        assertEquals(16.6, first.getLocation().lon, 1e-9)
        assertEquals("http://localhost:8183/img/w/08.png", first.icon)
    }
}
