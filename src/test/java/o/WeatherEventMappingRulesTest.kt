package o

import com.dradenia.android.library.weather.api.data.network.model.data.City
import com.dradenia.android.library.weather.api.data.network.model.data.Coordinates
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEvent
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventClouds
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventMain
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWeather
import com.dradenia.android.library.weather.api.data.network.model.data.ForecastEventWind
import com.dradenia.android.library.weather.api.data.network.model.data.Rain
import com.dradenia.android.library.weather.api.data.network.model.data.Snow
import com.dradenia.android.library.weather.api.data.network.model.response.ForecastHourlyResponse
import com.dradenia.android.library.weather.api.domain.model.Event
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * How the weather service's entries become events (`PrimitiveArray`, the converter of the weather
 * client): the step between the first two entries decides the interval and with it whether the
 * 1-hour or 3-hour rain and snow volumes are read; the place's offset from UTC (in seconds) gives
 * the events' hours of day; cloud codes 801 to 804 pick day or night icons by their icon code and
 * an unknown icon code gives the "not available" icon.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherEventMappingRulesTest {

    private val defaultZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultZone)
    }

    private fun event(dt: Long, id: Int = 500, icon: String = "10d", timezone: Int? = null) = ForecastEvent(
        dt = dt, timezone = timezone, coord = null,
        main = ForecastEventMain(12.5f, 11f, 10f, 14f, 1013, 80),
        weather = arrayOf(ForecastEventWeather(id, "Main", "desc", icon)),
        clouds = ForecastEventClouds(75), wind = ForecastEventWind(3.5f, 270),
        visibility = 10000, pop = 0.2f, rain = Rain(volume1h = 0.3f, volume3h = 1.2f),
        snow = Snow(volume1h = 0.1f, volume3h = 0.9f))

    private fun hourly(step: Long, timezone: Int = 0) = ForecastHourlyResponse("200", 2,
        arrayOf(event(1_700_000_000L), event(1_700_000_000L + step)),
        City(1, "Brno", Coordinates(16.6, 49.2), "CZ", 400000, timezone, 0, 0))

    private val persister = PrimitiveArray()

    @Test
    fun stepOfTheEntriesDecidesIntervalAndVolumes() {
        val oneHour = persister.toForecast(hourly(3600)).events[0]
        assertEquals(Event.Interval.HOUR_1, oneHour.interval)
        assertEquals(0.3f, oneHour.rainVolume, 1e-6f)
        assertEquals(0.1f, oneHour.snowVolume, 1e-6f)

        val threeHours = persister.toForecast(hourly(10800)).events[0]
        assertEquals(0.9f, threeHours.snowVolume, 1e-6f)

        // any other step is no forecast step: the entries count as conditions, with 1-hour volumes
        val other = persister.toForecast(hourly(7200)).events[1]
        assertEquals(Event.Interval.CURRENT, other.interval)
        assertEquals(0.3f, other.rainVolume, 1e-6f)
    }

    @Test
    fun placeOffsetInSecondsGivesTheHourOfDay() {
        // 1 700 000 000 s is 22:13 UTC
        val utc = persister.toEvent(event(1_700_000_000L, timezone = 0), Event.Interval.CURRENT)
        assertEquals(22, utc.getTimeHourOfDay())
        val east = persister.toEvent(event(1_700_000_000L, timezone = 7200), Event.Interval.CURRENT)
        assertEquals(0, east.getTimeHourOfDay())
        assertEquals(7_200_000, east.timeZone.getOffset(east.time))
        val west = persister.toForecast(hourly(10800, timezone = -5 * 3600)).events[0]
        assertEquals(17, west.getTimeHourOfDay())
    }

    @Test
    fun cloudCodesPickDayOrNightIcons() {
        val base = ResourceUtils.getString(com.dradenia.android.library.weather.R.string.wea_icons_uri_base)
        fun icon(id: Int, code: String) = persister.toEvent(event(1_700_000_000L, id, code), Event.Interval.CURRENT).icon
        assertEquals(base + "27.png", icon(801, "02n"))
        assertEquals(base + "28.png", icon(801, "02d"))
        assertEquals(base + "29.png", icon(802, "03n"))
        assertEquals(base + "34.png", icon(803, "04d"))
        assertEquals(base + "26.png", icon(804, "04n"))
        // other ids go by the icon code alone
        assertEquals(base + "31.png", icon(800, "01n"))
        assertEquals(base + "23.png", icon(781, "99x"))
    }
}
