package o

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The map items screen (MapActivity with MapItemsGroupsFragment) lists a GPX file put in the
 * app's map items folder; ticking its row shows the file's track and point on the main map's
 * content (MapItemStore: a group among the map's items), unticking takes them off again.
 */
@RunWith(RobolectricTestRunner::class)
class MapItemsTest {

    private val folder = AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir()
    private val file = File(folder, "Hike.gpx")

    @Test
    fun gpxFileListedAndShownOnMap() {
        folder.mkdirs()
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test">
              <wpt lat="50.10" lon="14.40"><name>Spring</name></wpt>
              <trk><name>Ridge</name><trkseg>
                <trkpt lat="50.00" lon="14.00"/><trkpt lat="50.05" lon="14.10"/><trkpt lat="50.10" lon="14.20"/>
              </trkseg></trk>
            </gpx>""")

        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // the list shows the file by its name
        val row = row(activity, "Hike.gpx")
        val toggle = row.findViewById<CompoundButton>(R.id.checkable_image_button_visibility)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertFalse(toggle.isChecked)
        assertNull(MapItemStore.find(file))

        // ticked: its track and its point are among the main map's items
        toggle.performClick()
        ShadowLooper.idleMainLooper()
        val group = MapContent.instance.getItemManager().itemByKey("MAP_ITEM_FILE_" + file.absolutePath) as OverlayGroup
        assertTrue(group.getChild("track_0") is TrackMarksLayer)
        val points = group.getChild("points") as ClusterOverlay
        assertEquals(listOf("Spring"), points.tracks().map { it.name })
        assertTrue(row(activity, "Hike.gpx").findViewById<CompoundButton>(R.id.checkable_image_button_visibility).isChecked)

        // unticked: off the map again
        row(activity, "Hike.gpx").findViewById<CompoundButton>(R.id.checkable_image_button_visibility).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(MapContent.instance.getItemManager().itemByKey("MAP_ITEM_FILE_" + file.absolutePath))
    }

    @Test
    fun fileImportedIntoItsOwnFolderStays() {
        folder.mkdirs()
        file.writeText("<gpx/>")
        val manager = Robolectric.buildActivity(MapActivity::class.java).setup().get().getMapManager()
        manager.importInto(manager.getRootFolder(), Intent().putExtra("paths", arrayOf(file.path)))
        assertEquals("<gpx/>", file.readText())
    }

    @Test
    fun emptyFolderInfoGoneOnceTheFolderHasAFile() {
        folder.mkdirs()
        val screen = Robolectric.buildActivity(MapActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.panel_info_map_items).visibility)

        // a file put in the folder, the page resumed again: the list instead of the empty info
        file.writeText("<gpx/>")
        screen.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.panel_info_map_items).visibility)
        row(screen.get(), "Hike.gpx")
    }

    private fun row(activity: MapActivity, name: String): View {
        val list = find(activity.window.decorView) { it is RecyclerView } as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        return rows.firstOrNull { it.findViewById<TextView>(R.id.text_view_top).text.toString() == name }
            ?: throw AssertionError("$name not in ${rows.map { it.findViewById<TextView>(R.id.text_view_top).text }}")
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                find(v.getChildAt(i), test)?.let { return it }
            }
        }
        return null
    }

    @After
    fun tearDown() {
        MapItemStore.hide(file)
        file.delete()
    }
}
