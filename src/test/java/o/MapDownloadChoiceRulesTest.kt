package o

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The rules of the map download's area and zoom screen (MapDownloadConfigActivity) before
 * anything is queued: zooms of more than 10 000 tiles a side or 1 000 000 tiles in all are not
 * offered, with no zoom checked the download can't start, a negative number of days for
 * overwriting older tiles is refused, and overwriting is offered only for the map's cache, not
 * for a new offline map.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadChoiceRulesTest {

    private val configFile = MapDownloadConfig.getConfigFile()
    private var controller: ActivityController<MapDownloadConfigActivity>? = null

    private fun area(w: Double, s: Double, e: Double, n: Double) = CoordinateConverter.DEFAULT.toContainer(arrayOf(
        Coordinate(w, s), Coordinate(e, s), Coordinate(e, n), Coordinate(w, n), Coordinate(w, s)))

    private fun screen(area: Geometry): MapDownloadConfigActivity {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        // a download address (nothing is downloaded here)
        osm.getDownloadConfig().addUrl("http://127.0.0.1:9/osm/{z}/{x}/{y}.png", "{z}-8")
        MapDownloadConfigActivity.start(main, osm.getId(), area)
        controller = Robolectric.buildActivity(MapDownloadConfigActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return controller!!.get()
    }

    private fun MapDownloadConfigActivity.box(zoom: Int) = findViewById<LinearLayout>(R.id.linear_layout_checkbox_container)
        .getChildAt(presenter.configs.indexOfFirst { it.zoom == zoom }) as CheckBox

    private fun MapDownloadConfigActivity.download() =
        findViewById<ButtonPanel>(R.id.panel_button_main).buttonById(DialogInterface.BUTTON_POSITIVE)

    @Test
    fun tooLargeZoomsNotOffered() {
        // the whole world: zoom 10 of the tile server (map zoom 18) has about 770 000 tiles, 11 over 3 000 000
        var screen = screen(area(-170.0, -80.0, 170.0, 80.0))
        assertTrue(screen.presenter.mapProvider.maxZoom > 18)
        assertEquals(18, screen.presenter.configs.last().zoom)
        assertEquals(screen.presenter.configs.size, screen.findViewById<LinearLayout>(R.id.linear_layout_checkbox_container).childCount)
        controller!!.pause().stop().destroy()

        // a thin strip round the world: few tiles, but from zoom 14 more than 10 000 a row
        screen = screen(area(-170.0, 0.0, 170.0, 0.001))
        assertEquals(21, screen.presenter.configs.last().zoom)
        assertTrue(screen.presenter.configs.last().width() <= 10000)
    }

    @Test
    fun noZoomCheckedNoDownload() {
        val screen = screen(area(14.0, 50.0, 14.5, 50.3))
        screen.findViewById<Button>(R.id.button_advanced_options).performClick()
        screen.box(20).isChecked = true
        assertTrue(screen.download().isEnabled)
        screen.box(20).isChecked = false
        assertFalse(screen.download().isEnabled)
        assertEquals(screen.getString(R.string.no_zoom_selected), screen.findViewById<TextView>(R.id.text_view_bottom).text.toString())
    }

    @Test
    fun negativeOverwriteDaysRefused() {
        val screen = screen(area(14.0, 50.0, 14.5, 50.3))
        screen.findViewById<Button>(R.id.button_advanced_options).performClick()
        screen.box(20).isChecked = true
        screen.findViewById<CheckBox>(R.id.checkbox_overwrite_older).isChecked = true
        val days = screen.findViewById<EditText>(R.id.edit_text_overwrite_older_days)

        days.setText("-3")
        screen.download().performClick()
        assertNotNull(days.error)
        assertFalse(configFile.exists())
        assertFalse(screen.isFinishing)

        days.setText("7")
        screen.download().performClick()
        val stored = MapDownloadConfig.load(configFile)!!
        assertEquals(listOf(20), stored.map { it.zoom })
        assertTrue(screen.isFinishing)
        // the zoom queued, as the download service reads it: tiles older than 7 days are downloaded again
        val queued = stored.single()
        assertTrue(queued.checkUpdates)
        assertEquals(7L * 24 * 3600 * 1000, queued.maxAge)
    }

    @Test
    fun noOverwriteForNewOfflineMap() {
        val screen = screen(area(14.0, 50.0, 14.5, 50.3))
        screen.findViewById<Button>(R.id.button_advanced_options).performClick()
        screen.box(20).isChecked = true
        val overwrite = screen.findViewById<CheckBox>(R.id.checkbox_overwrite_older)
        overwrite.isChecked = true

        // the new offline map type: overwriting is taken back and hidden
        val types = screen.findViewById<Spinner>(R.id.spinner_download_type)
        val newMap = (0 until types.adapter.count).first { types.adapter.getItemId(it) == 1L }
        types.setSelection(newMap)
        types.onItemSelectedListener!!.onItemSelected(types, null, newMap, 1L)
        assertFalse(overwrite.isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.linear_layout_overwrite_container).visibility)

        screen.findViewById<EditText>(R.id.edit_text_name).setText("Prague hills")
        screen.download().performClick()
        val stored = MapDownloadConfig.load(configFile)!!.single()
        assertEquals(1, stored.type)
        assertEquals("Prague hills", stored.label)
        assertFalse(stored.checkUpdates)
        assertEquals(0L, stored.maxAge)
    }

    @After
    fun tearDown() {
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        MapDownloadConfig.remove(configFile)
        AppSettings.remove("KEY_B_KEY_MAP_CREATOR_CONFIG_ADVANCED")
        MapContent.instance.setBaseLayer(null)
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
