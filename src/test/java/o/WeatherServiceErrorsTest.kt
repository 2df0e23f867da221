package o

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.android.library.weather.api.domain.model.GetWeatherRequest
import com.dradenia.locus.core.R
import com.dradenia.locus.features.weather.WeatherScreen
import com.dradenia.locus.gis.core.MainActivityGis
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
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
 * How the weather client's failures become results (`RemoteWeatherRepository` through
 * `ApiCallExecutor`) and what the weather screen's loader (`WeatherLoader`) does with them: an
 * HTTP error keeps its status and the service's text (401 its fixed text), a broken or cut-short
 * answer is 10100, an unreachable service 10102; a failed or empty daily forecast shows a message
 * and loads nothing, while a failed 3-hourly forecast still shows the days, each with its own event.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherServiceErrorsTest {

    private var server: ServerSocket? = null

    private val request = GetWeatherRequest(16.6, 49.2)

    private fun port() = Uri.parse(ResourceUtils.getString(R.string.wea_uri_base)).port

    // status and body of each path (without its query); others are answered 404
    @Volatile
    private var answers: Map<String, Pair<String, String>> = emptyMap()

    /** Answers each path with the given status and body from now on. */
    private fun serve(answers: Map<String, Pair<String, String>>) {
        this.answers = answers
        if (server != null) return
        val socket = ServerSocket(port(), 16, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val s = try { socket.accept() } catch (e: Exception) { break }
                s.use {
                    val reader = BufferedReader(InputStreamReader(it.getInputStream(), Charsets.UTF_8))
                    val target = (reader.readLine() ?: "").split(" ").getOrElse(1) { "/" }
                    while (true) { val l = reader.readLine() ?: break; if (l.isEmpty()) break }
                    val (status, body) = answers[target.substringBefore('?')] ?: ("404 Not Found" to "{}")
                    val bytes = body.toByteArray(Charsets.UTF_8)
                    it.getOutputStream().write(("HTTP/1.1 $status\r\nContent-Type: application/json\r\n" +
                            "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray() + bytes)
                    it.getOutputStream().flush()
                }
            }
        }
    }

    private fun ok(body: String) = "200 OK" to body

    private fun day(dt: Long, min: Int, max: Int) =
        """{"dt":$dt,"temp":{"day":$max,"min":$min,"max":$max,"night":$min,"eve":$max,"morn":$min},""" +
            """"feels_like":{"day":$max,"night":$min,"eve":$max,"morn":$min},"pressure":1013,"humidity":70,""" +
            """"weather":[{"id":800,"main":"Clear","description":"clear sky","icon":"01d"}],""" +
            """"speed":4.0,"deg":200,"gust":6.0,"clouds":0,"pop":0.1}"""

    private fun now() = System.currentTimeMillis() / 1000L

    @Test
    fun httpErrorsKeepTheirStatusAndText() {
        serve(mapOf(
            "/data/2.5/forecast/daily" to ("500 Server Error" to "quota exceeded"),
            "/data/2.5/weather" to ("401 Unauthorized" to "Invalid API key")))
        val daily = runBlocking { WeatherLoader.repository.getDaily(request) } as DataResult.Error
        assertEquals(500, daily.code)
        assertEquals("quota exceeded", daily.message.toString())
        val current = runBlocking { WeatherLoader.repository.getCurrent(request) } as DataResult.Error
        assertEquals(401, current.code)
        assertEquals(ResourceUtils.getString(R.string.problem_http_401), current.message.toString())
    }

    @Test
    fun brokenAnswersAndNoServiceAreErrors() {
        serve(mapOf(
            "/data/2.5/weather" to ok("""{"dt":1700000000,"main":{"temp":"""),
            // a 3-hourly forecast of one entry has no step to read
            "/data/2.5/forecast" to ok("""{"cod":"200","cnt":1,"list":[""" +
                """{"dt":1700000000,"main":{"temp":1,"feels_like":1,"temp_min":1,"temp_max":1,"pressure":1,"humidity":1},""" +
                """"weather":[{"id":800,"main":"Clear","description":"clear","icon":"01d"}],"clouds":{"all":0},""" +
                """"wind":{"speed":1,"deg":1},"visibility":1}],"city":{"id":1,"name":"X","coord":{"lon":1,"lat":1},""" +
                """"country":"CZ","population":1,"timezone":0,"sunrise":0,"sunset":0}}""")))
        val current = runBlocking { WeatherLoader.repository.getCurrent(request) } as DataResult.Error
        assertEquals(10100, current.code)
        assertEquals(ResourceUtils.getString(R.string.problem_internet_unknown), current.message.toString())
        val hourly = runBlocking { WeatherLoader.repository.getHourly(request) } as DataResult.Error
        assertEquals(10100, hourly.code)

        server!!.close()
        val none = runBlocking { WeatherLoader.repository.getDaily(request) } as DataResult.Error
        assertEquals(10102, none.code)
        assertEquals(ResourceUtils.getString(R.string.problem_on_remote_server), none.message.toString())
    }

    private fun openScreen(): Pair<WeatherScreen, WeatherPresenter> {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        WeatherScreen.start(main)
        val controller = Robolectric.buildActivity(WeatherScreen::class.java, shadowOf(main).nextStartedActivity)
        controller.setup()
        return controller.get() to controller.get().presenter!!
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [done] or 20 s. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000L
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun failedDailyForecastShowsServiceMessage() {
        serve(mapOf("/data/2.5/forecast/daily" to ("503 Service Unavailable" to "try later, maintenance")))
        val (screen, presenter) = openScreen()
        waitFor { texts(screen.window.decorView).contains("try later, maintenance") }
        assertTrue(texts(screen.window.decorView).contains("try later, maintenance"))
        assertTrue(presenter.getForecasts().isEmpty())
    }

    @Test
    fun emptyDailyForecastShowsCheckConnection() {
        serve(mapOf("/data/2.5/forecast/daily" to ok("""{"cod":"200","cnt":0,"list":[]}""")))
        val (screen, presenter) = openScreen()
        val text = ResourceUtils.getString(R.string.check_connection_or_try_again_later)
        waitFor { texts(screen.window.decorView).contains(text) }
        assertTrue(texts(screen.window.decorView).toString(), texts(screen.window.decorView).contains(text))
        assertTrue(presenter.getForecasts().isEmpty())
    }

    @Test
    fun failedHourlyForecastStillShowsTheDays() {
        val start = now() - now() % 86400L + 43200L
        serve(mapOf(
            "/data/2.5/forecast/daily" to ok("""{"cod":"200","cnt":2,"list":[${day(start, 3, 9)},${day(start + 86400, 4, 11)}]}"""),
            "/data/2.5/forecast" to ("500 Server Error" to "no hourly")))
        val (_, presenter) = openScreen()
        waitFor { presenter.getForecasts().isNotEmpty() }

        val week = presenter.getWeatherModel().getWeek()!!
        // no conditions now: the first day heads the screen
        assertEquals("9 °C", week.getHeader().getTemperature())
        assertEquals("11 °C", week.getDay(1)!!.getTempMax().getTemperature())
        // without 3-hourly events each day shows its own event
        val hours = week.getDay(1)!!.getHours(3)
        assertEquals(1, hours.size)
        assertEquals((start + 86400) * 1000L, hours[0].getTime().timeInMillis)
    }

    @After
    fun tearDown() {
        server?.close()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
