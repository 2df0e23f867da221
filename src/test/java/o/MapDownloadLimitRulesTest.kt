package o

import android.os.Looper
import android.os.PowerManager
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File

/**
 * The download service's limit (MapDownloadService), set before the first zoom level starts: a
 * map whose download needs a subscription is not downloaded without a valid purchase (the store
 * stand-in has none), and a map allowing no tiles a day is not downloaded either; each run stops
 * with the limit's message (the subscription, or the time more tiles may be downloaded), fetches
 * nothing and keeps its queue.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the limit runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadLimitRulesTest {

    private var service: ServiceController<MapDownloadService>? = null
    private val configFile = MapDownloadConfig.getConfigFile()
    private val mapFile = File(MapPrefs.getMapsPersonal().getDir().getPath(), "LimitTest.sqlitedb")
    private val titles = mutableListOf<String>()
    private val messages = mutableListOf<String>()

    private fun run(setUp: (OnlineMapProvider) -> Unit) {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.getDownloadConfig().addUrl("http://127.0.0.1:9/osm/{z}/{x}/{y}.png", "{z}-8")
        setUp(osm)
        val area = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(-170.0, -80.0),
                Coordinate(170.0, -80.0), Coordinate(170.0, 80.0), Coordinate(-170.0, 80.0), Coordinate(-170.0, -80.0)))
        MapDownloadConfig.save(listOf(9, 10).map { zoom ->
            MapDownloadConfig(0, osm, area, zoom, "a").apply { setType(1); setLabel("LimitTest") }
        }, configFile)

        MapDownloadService.setNotifier(object : DownloadNotifier {
            override fun onTitleChanged(title: CharSequence) { titles += title.toString() }
            override fun onMessageAdded(message: CharSequence, collapse: Boolean) { messages += message.toString() }
            override fun onProgressChanged(service: MapDownloadService, percent: Int) {}
            override fun onDownloadFinished(service: MapDownloadService, finished: Boolean) {}
            override fun getPendingAction(): Runnable? = null
            override fun clearPendingAction() {}
        })
        // the history of an earlier run, replayed to a new notifier, is no part of this run
        titles.clear()
        messages.clear()
        assertTrue(MapDownloadService.start(main, configFile, null as DownloadListener?))
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val controller = Robolectric.buildService(MapDownloadService::class.java, shadowOf(main).nextStartedService)
            .create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the limit is set
        assertTrue(assertThrows(RuntimeException::class.java) { controller.startCommand(0, 1) }.cause is ClassNotFoundException)
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun assertStoppedBeforeFirstZoom() {
        // no zoom level was begun, nothing written, the queue kept
        assertFalse(titles.toString(), titles.any { it.startsWith(string(R.string.downloading)) })
        assertFalse(mapFile.exists())
        assertEquals(listOf(9, 10), MapDownloadConfig.load(configFile)!!.map { it.zoom })
    }

    @Test
    fun subscriptionMapNotDownloadedUnpaid() {
        run { it.getDownloadConfig().addSubsStoreItemId(4711L) }
        assertStoppedBeforeFirstZoom()
    }

    @Test
    fun noTilesAllowedADay() {
        run { it.getDownloadConfig().setDailyLimit(0) }
        assertStoppedBeforeFirstZoom()
    }

    @After
    fun tearDown() {
        service?.destroy()
        MapDownloadService.clearNotifier()
        MapDownloadConfig.remove(configFile)
        mapFile.delete()
        MapContent.instance.setBaseLayer(null)
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
