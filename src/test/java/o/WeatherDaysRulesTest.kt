package o

import com.dradenia.android.library.weather.api.domain.model.Event
import com.dradenia.android.library.weather.api.domain.model.Forecast
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How the weather screen splits the 3-hourly forecast into days (`Forecast`, `WeatherModel`): a
 * day holds its own events and the one before and after it, days without events are left out
 * of the list, the conditions now are the event nearest to the clock, a day's hours keep the step
 * asked for, and the screen has a header only with conditions now or a first day.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherDaysRulesTest {

    private val utc = TimeZone.getTimeZone("UTC")

    private fun event(time: Long, temp: Float = 10f, interval: Event.Interval = Event.Interval.HOUR_3) =
        Event(time, utc, interval, 16.6, 49.2, "Rain", "light rain", "icon", temp, temp, temp - 2, temp + 2,
            80, 3f, 270f, 40, 1f, 0f, 10000.0, 75, 1013)

    /** Midnight (UTC) of today plus [days]. */
    private fun midnight(days: Int): Long = Calendar.getInstance(utc).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, days)
    }.timeInMillis

    private val hour = 3_600_000L

    @Test
    fun dayHoldsItsEventsAndTheirNeighbours() {
        // every 3 hours at half past, from yesterday evening to the day after tomorrow
        val events = (0 until 24).map { event(midnight(0) - 1 * hour - 30 * 60_000L + it * 3 * hour) }.toTypedArray()
        val forecast = Forecast(events)
        val tomorrow = forecast.getDayEvents(event(midnight(1) + 12 * hour))
        val inDay = events.filter { it.time >= midnight(1) && it.time < midnight(2) }
        assertEquals(8, inDay.size)
        // the last event of today and the first of the day after are added
        assertEquals(10, tomorrow.size)
        assertEquals(inDay.first().time - 3 * hour, tomorrow.first().time)
        assertEquals(inDay.last().time + 3 * hour, tomorrow.last().time)
        assertEquals(inDay, tomorrow.toList().subList(1, 9))
    }

    @Test
    fun daysWithoutEventsAreLeftOut() {
        val events = arrayOf(event(midnight(0) + 12 * hour), event(midnight(3) + 12 * hour))
        val days = Forecast(events).getDays()
        assertEquals(2, days.size)
        // each day gets its neighbour on both sides, but no day 1 or 2 stands between them
        assertEquals(events.toList(), days[0].toList())
        assertEquals(events.toList(), days[1].toList())
        assertEquals(0, Forecast(events).getDayEvents(event(midnight(1) + 12 * hour)).size)
    }

    @Test
    fun conditionsNowAreTheNearestEvent() {
        val now = System.currentTimeMillis()
        val events = arrayOf(event(now - 5 * hour, 1f), event(now - hour, 2f), event(now + 2 * hour, 3f))
        assertEquals(2f, Forecast(events).getCurrent()!!.temp)
    }

    @Test
    fun hoursOfADayKeepTheAskedStep() {
        val hourly = Forecast((0 until 16).map { event(midnight(1) + it * 3 * hour, it.toFloat()) }.toTypedArray())
        val day = WeatherModel(null, arrayOf(event(midnight(1) + 12 * hour, 20f, Event.Interval.DAY)), hourly)
            .getWeek()!!.getDay(0)!!
        // day 1: 0:00 to the next midnight (inclusive) and the 3:00 after it
        assertEquals(10, day.getHours(3).size)
        assertEquals(listOf(0, 6, 12, 18, 0), day.getHours(6).map { it.getHour() })
        assertEquals(listOf(0, 0), day.getHours(24).map { it.getHour() })
        assertEquals(9, day.getHourAt(midnight(1) + 8 * hour).getHour())
    }

    @Test
    fun headerNeedsConditionsNowOrAFirstDay() {
        assertNull(WeatherModel(null, emptyArray(), null).getWeek())
        val day = event(midnight(0) + 12 * hour, 20f, Event.Interval.DAY)
        assertEquals("20 °C", WeatherModel(null, arrayOf(day), null).getWeek()!!.getHeader().getTemperature())
        val now = event(System.currentTimeMillis(), 7f, Event.Interval.CURRENT)
        val week = WeatherModel(now, arrayOf(day), null).getWeek()!!
        assertEquals("7 °C", week.getHeader().getTemperature())
        assertNull(week.getDay(1))
    }
}
