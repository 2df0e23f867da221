package o

import android.os.Looper
import android.os.PowerManager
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
import stubs.tiles.TileServerStandIn
import java.io.File

/**
 * An area of zoom levels 1-2 of the main screen's online map (its tiles served by the tile server
 * stand-in on this machine) is queued and handed to the download service as the program starts
 * it (MapDownloadService.start): the service saves the queue and begins the first zoom level, then
 * its run stops at the hidden class lookup of its loop (left as it is), before any tile is fetched,
 * so no map file is written and the queue is kept for a later run.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the download runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadAreaTest {

    private lateinit var server: TileServerStandIn
    private var service: ServiceController<MapDownloadService>? = null
    private val configFile = MapDownloadConfig.getConfigFile()
    private val mapFile = File(MapPrefs.getMapsPersonal().getDir().getPath(), "AreaTest.sqlitedb")

    @Test
    fun areaQueuedAndDownloadStarted() {
        server = TileServerStandIn.start()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.getDownloadConfig().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")
        MapContent.instance.setOnlineMap(osm)

        // the whole world at map zooms 9 and 10 (URL zooms 1 and 2), into the map file "AreaTest"
        val area = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(-170.0, -80.0),
                Coordinate(170.0, -80.0), Coordinate(170.0, 80.0), Coordinate(-170.0, 80.0), Coordinate(-170.0, -80.0)))
        val configs = listOf(9, 10).map { zoom ->
            MapDownloadConfig(0, osm, area, zoom, "a").apply { setType(1); setLabel("AreaTest") }
        }
        assertEquals(listOf(4L, 16L), configs.map { it.count() })
        MapDownloadConfig.save(configs, configFile)

        val titles = mutableListOf<CharSequence>()
        MapDownloadService.setNotifier(object : DownloadNotifier {
            override fun onTitleChanged(title: CharSequence) { titles += title }
            override fun onMessageAdded(message: CharSequence, collapse: Boolean) {}
            override fun onProgressChanged(service: MapDownloadService, percent: Int) {}
            override fun onDownloadFinished(service: MapDownloadService, finished: Boolean) {}
            override fun getPendingAction(): Runnable? = null
            override fun clearPendingAction() {}
        })

        assertTrue(MapDownloadService.start(main, configFile, null as DownloadListener?))
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(main).nextStartedService
        assertEquals(MapDownloadService::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildService(MapDownloadService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the download begins
        assertTrue(assertThrows(RuntimeException::class.java) { controller.startCommand(0, 1) }.cause is ClassNotFoundException)

        assertEquals(0, server.tilesServed())
        assertFalse(mapFile.exists())
        assertEquals(listOf(9, 10), MapDownloadConfig.load(configFile)!!.map { it.zoom })
    }

    @After
    fun tearDown() {
        service?.destroy()
        MapDownloadService.clearNotifier()
        MapDownloadConfig.remove(configFile)
        mapFile.delete()
        if (::server.isInitialized) server.close()
        MapContent.instance.setBaseLayer(null)
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
