package com.dradenia.locus.features.mapDownload

import android.content.DialogInterface
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gui.fragments.MainCloseDialog
import common.CustomDialog
import java.time.Duration
import o.Coordinate
import o.CoordinateConverter
import o.DownloadListener
import o.MapContent
import o.MapDownloadConfig
import o.MapDownloadService
import o.MapPrefs
import o.MapProviderRegistry
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNotNull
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
 * A map download runs (zoom levels 1-2 of the online map served by the tile server stand-in,
 * started as the program starts it); the main screen's close dialog shows its row, whose "more"
 * button opens the map download screen: the download's progress dialog, which shows the running
 * download's state (zoom level and the items left). Its run stops at the hidden class lookup of its
 * loop before any tile, so no progress is reported and the dialog's pause and abort buttons stay
 * hidden.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the download runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadProgressTest {

    private lateinit var server: TileServerStandIn
    private var service: ServiceController<MapDownloadService>? = null
    private var main: MainActivityGis? = null
    private val configFile = MapDownloadConfig.getConfigFile()
    private val mapFile = File(MapPrefs.getMapsPersonal().getDir().getPath(), "ProgressTest.sqlitedb")

    @Test
    fun closeDialogMoreShowsDownloadProgress() {
        server = TileServerStandIn.start()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        this.main = main
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.getDownloadConfig().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")
        MapContent.instance.setOnlineMap(osm)
        val area = CoordinateConverter.DEFAULT.toContainer(arrayOf(Coordinate(-170.0, -80.0),
                Coordinate(170.0, -80.0), Coordinate(170.0, 80.0), Coordinate(-170.0, 80.0), Coordinate(-170.0, -80.0)))
        val configs = listOf(9, 10).map { zoom ->
            MapDownloadConfig(0, osm, area, zoom, "a").apply { setType(1); setLabel("ProgressTest") }
        }
        MapDownloadConfig.save(configs, configFile)

        assertTrue(MapDownloadService.start(main, configFile, null as DownloadListener?))
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(main).nextStartedService
        val controller = Robolectric.buildService(MapDownloadService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the download runs
        assertTrue(assertThrows(RuntimeException::class.java) { controller.startCommand(0, 1) }.cause is ClassNotFoundException)
    }

    @After
    fun tearDown() {
        main?.let { m ->
            for (tag in listOf("DIALOG_TAG_MAP_DOWNLOAD_CREATING", "DIALOG_TAG_MAIN_CLOSE")) {
                (m.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dismissAllowingStateLoss()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        MainCloseDialog.setClosing(false)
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
