package o

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ExpandableListView
import androidx.appcompat.app.AlertDialog
import app.MapPickerLauncher
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.tiles.WmsServerStandIn

/**
 * The map manager, opened as MapPickerLauncher opens it over the main screen: a WMS service (the
 * stand-in on this machine) is added by its address through the add-maps picker and the text
 * input dialog, its layers are listed on the WMS page, and the layer picked becomes the main map,
 * whose tiles are GetMap images of the service.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapManagerWmsTest {

    private lateinit var server: WmsServerStandIn

    @Before
    fun setUp() {
        server = WmsServerStandIn.start()
    }

    @Test
    fun wmsLayerPickedAsMainMap() {
        // the main map's place (as in MainMapTilesTest): zoom 20, the tile 2232/1388 of URL zoom 12
        val content = MapContent.current()
        content.zoom = 20
        val n = Math.PI * (1 - 2 * 1388.5 / 4096)
        content.setCenter(Location2(Math.toDegrees(Math.atan(Math.sinh(n))), 2232.5 / 4096 * 360 - 180))
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()

        // add button, "add WMS manually": the address typed in the text input dialog
        screen.findViewById<View>(R.id.fab_add_map).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val entries = picker.listView.adapter
        val add = (0 until entries.count).first { entries.getItem(it).toString().trim() == screen.getString(R.string.add_wms_manually) }
        picker.listView.performItemClick(null, add, 0L)
        val started = shadowOf(screen).nextStartedActivityForResult
        val input = Robolectric.buildActivity(TextInputActivity::class.java, started.intent).setup().get()
        input.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_main).setText(server.url())
        input.findViewById<BottomPanelView>(R.id.bottom_panel_core_dialog)
            .findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)
        shadowOf(screen).receiveResult(started.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        ShadowLooper.idleMainLooper()

        // the WMS page lists the service's layers, read from its capabilities
        // (the page MapWmsFragment, its list MapWsChooser: the maps of one group, "Various")
        var list: ExpandableListView? = null
        val until = System.currentTimeMillis() + 15_000L
        while ((list?.expandableListAdapter?.let { if (it.groupCount > 0) it.getChildrenCount(0) else 0 } ?: 0) < 2 &&
                System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            list = screen.findViewById(R.id.expandable_list_view_left)
        }
        val maps = list!!.expandableListAdapter
        val names = (0 until maps.getChildrenCount(0)).map { (maps.getChild(0, it) as FragmentArgs).let { m -> "${m.name} (${m.desc})" } }
        assertEquals(listOf("Relief (Stand-in WMS)", "Roads (Stand-in WMS)"), names)

        // picked: the main map content's map is the WMS layer, and the manager closes
        list.performItemClick(View(screen), 1, 0L)
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        val wms = (MapContent.current().currentMap() as OnlineMapLayer).provider as WmsOnlineMap
        assertEquals(server.url(), wms.map.url)
        assertEquals("relief", wms.map.layer)

        // the main map draws it: its tiles are asked from the service
        val map = find(main.findViewById(R.id.main_content)) as MapView
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        val color = WmsServerStandIn.colorOf("relief")
        for (i in 0 until 50) {
            map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
            map.layout(0, 0, 512, 512)
            map.draw(Canvas(bitmap))
            if (bitmap.getPixel(300, 300) == color) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertTrue(server.mapsServed() > 0)
        assertTrue(server.lastMapQuery(), server.lastMapQuery().contains("LAYERS=relief"))
        assertEquals(Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(300, 300)))
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    @After
    fun tearDown() {
        server.close()
        val content = MapContent.current()
        content.onOnlineMapRejected()
        content.setBaseLayer(null)
        content.zoom = 8
        content.setCenter(Location2(0.0, 0.0))
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
