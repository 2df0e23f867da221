package o

import android.content.DialogInterface
import android.os.Looper
import android.os.PowerManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.tiles.TileServerStandIn

/**
 * The map download's area and zoom screen, started by MapDownloadConfigActivity.start for the
 * online map served by the tile server stand-in over an area: zoom levels 1-2 of the map (map
 * zooms 9 and 10) checked in its advanced options and the download button pressed, the queue file
 * of the download service holds the area's tiles of these zooms and the service is started. The
 * service's start stops at the hidden lookup of CustomService.onStartCommand, before any tile is
 * fetched (the stop of every map download and tasks queue run).
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadScreenTest {

    private lateinit var server: TileServerStandIn
    private val configFile = MapDownloadConfig.getConfigFile()
    private var screen: ActivityController<MapDownloadConfigActivity>? = null

    @Test
    fun zoomsChosenQueuedAndServiceStopsAtItsStart() {
        server = TileServerStandIn.start()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.getDownloadConfig().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")

        // the whole world
        val area = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(-170.0, -80.0),
                Coordinate(170.0, -80.0), Coordinate(170.0, 80.0), Coordinate(-170.0, 80.0), Coordinate(-170.0, -80.0)))
        MapDownloadConfigActivity.start(main, osm.getId(), area)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MapDownloadConfigActivity::class.java.name, intent.component!!.className)
        screen = Robolectric.buildActivity(MapDownloadConfigActivity::class.java, intent).setup()
        val screen = screen!!.get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // the advanced options: a checkbox for each zoom
        screen.findViewById<Button>(R.id.button_advanced_options).performClick()
        val configs = screen.presenter.configs
        val boxes = screen.findViewById<LinearLayout>(R.id.linear_layout_checkbox_container)
        for (zoom in listOf(9, 10)) {
            (boxes.getChildAt(configs.indexOfFirst { it.zoom == zoom }) as CheckBox).isChecked = true
        }
        screen.findViewById<ButtonPanel>(R.id.panel_button_main).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()

        val queue = MapDownloadConfig.load(configFile)!!
        assertEquals(listOf(9, 10), queue.map { it.zoom })
        assertEquals(listOf(4L, 16L), queue.map { it.count() })
        assertEquals(listOf(osm.getId(), osm.getId()), queue.map { it.providerId })
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val service = shadowOf(screen).nextStartedService
        assertEquals(MapDownloadService::class.java.name, service.component!!.className)
        assertTrue(screen.isFinishing)

        // the hidden lookup of CustomService.onStartCommand stops the service here, before its download begins
        val created = Robolectric.buildService(MapDownloadService::class.java, service).create()
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
        assertEquals(0, server.tilesServed())
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        MapDownloadConfig.remove(configFile)
        AppSettings.remove("KEY_B_KEY_MAP_CREATOR_CONFIG_ADVANCED")
        if (::server.isInitialized) server.close()
        MapContent.instance.setBaseLayer(null)
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
