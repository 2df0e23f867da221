package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A point of a GPX file shown on the main map (MapItemStore: its points layer, ClusterOverlay) is
 * drawn by the points' renderer (CanvasRenderer) as the icon of the points' default icon setting,
 * its bottom centre on the point's place; nothing is drawn there once the file is hidden.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMapPointIconTest {

    private val file = File(AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir(), "Spring.gpx")

    @Test
    fun pointIconDrawnOnMainMap() {
        PrefsRegistry.pointDefaultIcon.set("ic_favorites")
        file.parentFile!!.mkdirs()
        file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test"><wpt lat="50.10" lon="14.40"><name>Spring</name></wpt></gpx>""")
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val map = find(activity.findViewById(R.id.main_content)) as MapView
        MapItemStore.load(file, false, null)
        MapContent.instance.setCenter(Location2(50.10, 14.40))
        ShadowLooper.idleMainLooper()

        // the icon's own pixels, as the renderer gets them for the default icon
        val icon = GeoDataStyleFactory.getBitmap(GeoDataStyleFactory.createStyle("ic_favorites"))!!
        val shown = draw(map)
        MapItemStore.hide(file)
        ShadowLooper.idleMainLooper()
        val hidden = draw(map)

        // the point lies at the view's center (256, 256); its icon stands above it
        val x = 256
        val y = 256 - icon.height / 2
        assertNotEquals(Integer.toHexString(hidden.getPixel(x, y)), Integer.toHexString(shown.getPixel(x, y)))
        assertEquals(Integer.toHexString(hidden.getPixel(x, 256 + icon.height / 2)),
                Integer.toHexString(shown.getPixel(x, 256 + icon.height / 2)))
    }

    private fun draw(map: MapView): Bitmap {
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 512, 512)
        map.draw(Canvas(bitmap))
        return bitmap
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
        PrefsRegistry.pointDefaultIcon.set(ResourceUtils.getString(R.string.map_icons_default))
    }
}
