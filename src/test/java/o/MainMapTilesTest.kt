package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.tiles.TileServerStandIn

/**
 * The main screen's map view draws the tiles of the online map chosen for the map, fetched from the
 * tile server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMapTilesTest {

    private lateinit var server: TileServerStandIn

    @Before
    fun setUp() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
        server = TileServerStandIn.start()
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun mainMapDrawsOnlineTiles() {
        // the classic OpenStreetMap map, its tile server pointed at the stand-in, chosen for the map
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.tileLayer().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")
        val content = MapContent.instance
        content.zoom = 20
        // the center of tile 2232/1388 of URL zoom 12
        val n = Math.PI * (1 - 2 * 1388.5 / 4096)
        content.setCenter(Location2(Math.toDegrees(Math.atan(Math.sinh(n))), 2232.5 / 4096 * 360 - 180))
        content.setOnlineMap(osm)

        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val map = find(activity.findViewById(R.id.main_content)) as MapView

        // the tiles load as the map is drawn: draw until the one under the center is shown (read off
        // the center itself, where the map draws its items now that it knows its view size)
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        val color = TileServerStandIn.colorOf(12, 2232, 1388)
        // drawn until a deadline, not a count: on a slow machine the tile may come late and then
        // still fade in over a few draws
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // laid out again each time: the view switches between its map canvases
            map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
            map.layout(0, 0, 512, 512)
            map.draw(Canvas(bitmap))
            if (bitmap.getPixel(300, 300) == color) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertTrue(server.tilesServed() > 0)
        assertEquals(Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(300, 300)))
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
}
