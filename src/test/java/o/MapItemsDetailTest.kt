package o

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A GPX file of the map items folder, its row tapped in the map items list (MapActivity): the
 * file's detail screen (MapItemsActivity with MapItemsFragment) starts and shows the file's name
 * and its counts of points and tracks.
 */
@RunWith(RobolectricTestRunner::class)
class MapItemsDetailTest {

    private val folder = AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir()
    private val file = File(folder, "Walk.gpx")

    @Test
    fun tappedFileShowsItsDetail() {
        folder.mkdirs()
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test">
              <wpt lat="50.10" lon="14.40"><name>Spring</name></wpt>
              <wpt lat="50.20" lon="14.50"><name>Hut</name></wpt>
              <trk><name>Ridge</name><trkseg>
                <trkpt lat="50.00" lon="14.00"/><trkpt lat="50.05" lon="14.10"/><trkpt lat="50.10" lon="14.20"/>
              </trkseg></trk>
            </gpx>""")

        val list = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // the row of the file tapped: the detail screen of the file is started
        row(list, "Walk.gpx").findViewById<View>(R.id.linear_layout_container).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertNotNull(intent)
        assertEquals(MapItemsActivity::class.java.name, intent.component!!.className)
        assertEquals(file.absolutePath, intent.getStringExtra("file"))

        val detail = Robolectric.buildActivity(MapItemsActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val texts = texts(detail.window.decorView)
        // the file's name in the table of the file
        assertTrue(texts.toString(), texts.containsAll(listOf(detail.getString(R.string.name), "Walk.gpx")))
        // its counts: two points, one track
        val table = texts(find(detail.window.decorView) { v ->
            v is TableLayout && texts(v).contains(detail.getString(R.string.points)) } as TableLayout)
        assertEquals(listOf(detail.getString(R.string.points), "2", detail.getString(R.string.tracks), "1"), table)
    }

    @Test
    fun tappedOverviewCentresTheMainMapOnTheFilesItems() {
        folder.mkdirs()
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test">
              <wpt lat="50.00" lon="14.00"><name>Spring</name></wpt>
              <wpt lat="50.20" lon="14.50"><name>Hut</name></wpt>
            </gpx>""")
        val list = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        row(list, "Walk.gpx").findViewById<View>(R.id.linear_layout_container).performClick()
        val detail = Robolectric.buildActivity(MapItemsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val map = MapContent.instance
        map.setViewSize(400, 600)
        map.zoom = 15
        map.setCenter(Location2(0.0, 0.0))

        // the overview tapped: the main map shows the file's points, zoomed in to fill the view
        // (Measurement.fitRect)
        find(detail.window.decorView) { it.id == R.id.relative_layout_overview }!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(50.1, map.getCenter().lat, 0.01)
        assertEquals(14.25, map.getCenter().lon, 0.01)
        assertTrue(map.zoom.toString(), map.zoom > 15)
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

    // texts of the text views under [v], in order
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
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
        MapActivity.filePath = ""
    }
}
