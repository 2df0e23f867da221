package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A named point of a map items file shown on the main map (MapItemStore: a points layer,
 * ClusterOverlay, among the map's items) gets its label drawn under it: the layer hands the label
 * to LabelRenderer as it draws the point, and the map's frame (MapContent.draw) draws the labels
 * at its end, in the label colours of the settings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapPointLabelTest {

    private val folder = AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir()
    private val file = File(folder, "Spring.gpx")

    @Test
    fun namedPointLabelDrawnOnMainMap() {
        folder.mkdirs()
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test">
              <wpt lat="50.10" lon="14.40"><name>Spring</name></wpt>
            </gpx>""")
        // the point at the map's center, at a zoom where labels are drawn (from 15 on)
        val content = MapContent.instance
        content.zoom = 8 + 17
        content.setCenter(Location2(50.10, 14.40))
        MapItemStore.load(file, false, null)
        ShadowLooper.idleMainLooper()

        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val map = find(activity.findViewById(R.id.main_content)) as MapView
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 512, 512)
        map.draw(Canvas(bitmap))

        // the point stands at the center; its label, the name in dark text on the label's
        // background, lies just under its icon
        var text = 0
        for (x in 206 until 306) for (y in 272 until 296) {
            val c = bitmap.getPixel(x, y)
            if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) text++
        }
        assertTrue("no label text under the point", text > 20)
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    @After
    fun tearDown() {
        MapItemStore.hide(file)
        file.delete()
    }
}
