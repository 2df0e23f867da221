package o

import android.net.Uri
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
 * The weather action (10028, "weather_service", registered at the application's start by
 * PrimitiveValue), started from the main screen as an outside "function" task starts it, opens
 * the weather screen, which shows the stand-in service's forecast for the map's centre.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherFragmentTest {

    private var service: WeatherServiceStandIn? = null

    @Test
    fun weatherActionShowsForecastOfCurrentPlace() {
        service = WeatherServiceStandIn(Uri.parse(ResourceUtils.getString(R.string.wea_uri_base)).port)
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "weather_service") })
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WeatherScreen::class.java.name, intent.component!!.className)
        // the forecast may already be shown while the screen starts
        val screen = Robolectric.buildActivity(WeatherScreen::class.java, intent).setup().get()

        val presenter = screen.presenter!!
        val deadline = System.currentTimeMillis() + 20_000L
        while (presenter.getForecasts().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }

        // asked for the map's centre; today 12 °C now, day i from 10+i to 20+i degrees
        val center = MapContent.instance.getCenter()
        assertTrue(service!!.requests.toList().any { it.startsWith("/data/2.5/forecast/daily?") &&
                Math.abs(Uri.parse(it).getQueryParameter("lat")!!.toDouble() - center.latitude) < 1e-4 })
        val week = presenter.getWeatherModel().getWeek()!!
        assertEquals("12 °C", week.getHeader().getTemperature())
        assertEquals("20 °C", week.getDay(0)!!.getTempMax().getTemperature())
        assertEquals("16 °C", week.getDay(6)!!.getTempMin().getTemperature())
    }

    @After
    fun tearDown() {
        service?.close()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
