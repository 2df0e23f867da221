package o

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.features.weather.WeatherScreen
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The weather screen, opened from the main screen, loads the weather of the map's centre from the
 * weather service (its stand-in on this machine, at the address of the setting wea_uri_base):
 * the place is shown and the screen holds the conditions now and the daily forecast, each day
 * with its highest and lowest temperature, one row a day; a day's row opens the day with its chart
 * of the hours' temperatures.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherScreenTest {

    private var service: WeatherServiceStandIn? = null

    @Test
    fun weatherScreenShowsCurrentAndDailyForecast() {
        val port = Uri.parse(ResourceUtils.getString(R.string.wea_uri_base)).port
        service = WeatherServiceStandIn(port)

        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        WeatherScreen.start(main)
        val intent = shadowOf(main).nextStartedActivity
        // the answers come on other threads and may already be shown while the screen starts
        val screen = Robolectric.buildActivity(WeatherScreen::class.java, intent).setup().get()
        val presenter = screen.presenter!!
        val deadline = System.currentTimeMillis() + 20_000L
        while (screen.findViewById<ViewGroup>(R.id.linear_layout_container) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }

        assertTrue(service!!.requests.toList().any { it.startsWith("/data/2.5/weather?") })
        assertTrue(service!!.requests.toList().any { it.startsWith("/data/2.5/forecast/daily?") })
        assertTrue(screen.findViewById<TextView>(R.id.text_view_address).text.toString()
            .startsWith(ResourceUtils.getString(R.string.screen_center)))

        // now: 12.4 degrees; seven days, day i from 10+i to 20+i degrees
        val week = presenter.getWeatherModel().getWeek()!!
        assertEquals("12 °C", week.getHeader().getTemperature())
        assertEquals((0..6).map { "${20 + it} °C" }, (0..6).map { week.getDay(it)!!.getTempMax().getTemperature() })
        assertEquals((0..6).map { "${10 + it} °C" }, (0..6).map { week.getDay(it)!!.getTempMin().getTemperature() })

        // the list of the days: a row a day with its highest temperature
        val rows = collect(screen.findViewById(R.id.linear_layout_container)) { it.id == R.id.relative_layout_day_line }
        assertEquals(7, rows.size)
        assertEquals("20 °C", rows[0].findViewById<TextView>(R.id.text_view_temp_max).text.toString())

        // the first day's row opens that day: the chart of its hours' temperatures
        rows[0].performClick()
        ShadowLooper.idleMainLooper()
        val chart = collect(screen.findViewById(R.id.linear_layout_extra)) { it is LineChart }.single() as LineChart
        val hours = week.getDay(0)!!.getHours(0)
        val entries = chart.getData()!!.dataSets[0].entries
        assertEquals(hours.map { it.getTemperatureValue().toFloat() }, entries.map { it.y })
    }

    // a day opened from its row lists all its three-hour entries, one row each
    @Test
    fun dayListsEveryThreeHourEntry() {
        val port = Uri.parse(ResourceUtils.getString(R.string.wea_uri_base)).port
        service = WeatherServiceStandIn(port)

        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        WeatherScreen.start(main)
        val screen = Robolectric.buildActivity(WeatherScreen::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val deadline = System.currentTimeMillis() + 20_000L
        while (screen.findViewById<ViewGroup>(R.id.linear_layout_container) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }

        // the second day: a whole day of three-hour entries
        val rows = collect(screen.findViewById(R.id.linear_layout_container)) { it.id == R.id.relative_layout_day_line }
        rows[1].performClick()
        ShadowLooper.idleMainLooper()
        val hours = screen.presenter!!.getWeatherModel().getWeek()!!.getDay(1)!!.getHours(3)
        assertTrue(hours.size > 1)
        assertEquals(hours.size, screen.findViewById<ViewGroup>(R.id.linear_layout_day_events).childCount)
    }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        return res
    }

    // the service stops and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        service?.close()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
