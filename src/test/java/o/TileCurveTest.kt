package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.tiles.TileServerStandIn

/**
 * The main screen's map asks its online map for the tiles of the view, and the first commit's
 * `CurveBuilder` gives each its curve: its corners as locations (those of its tile of the OSM
 * grid), as projected points and on the screen; a neighbour's corners fall in the tile's image
 * where it lies beside it (`prepareOldTileOverdraw`, which copies a stale tile's pixels).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TileCurveTest {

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
    fun viewTilesGetCurvesOfTheirCorners() {
        // as MainMapTilesTest: zoom 20, the view centred on the tile 2232/1388 of URL zoom 12
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.tileLayer().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")
        val content = MapContent.instance
        content.zoom = 20
        content.setCenter(Location2(lat(1388.5), lon(2232.5)))
        content.setOnlineMap(osm)
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val map = find(activity.findViewById(R.id.main_content)) as MapView
        map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 512, 512)
        map.draw(Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)))

        val tiles = (content.currentMap() as MapLayer).tileSnapshot()
        val tile = tiles.first { it.x == 2232 && it.y == 1388 }
        val curve = tile.curve()!!
        // its corners as locations: north-west and south-east of the grid's tile
        assertEquals(lon(2232.0), curve.cornerPoint(Corner.TL).x, 1e-9)
        assertEquals(lat(1388.0), curve.cornerPoint(Corner.TL).y, 1e-9)
        assertEquals(lon(2233.0), curve.cornerPoint(Corner.BR).x, 1e-9)
        assertEquals(lat(1389.0), curve.cornerPoint(Corner.BR).y, 1e-9)
        // on the screen its 256 pixels lie around the view's centre
        assertArrayEquals(floatArrayOf(128f, 128f, 384f, 128f, 384f, 384f, 128f, 384f), curve.bounds, 0.01f)
        // the eastern neighbour's corners in this tile's image
        val east = tiles.first { it.x == 2233 && it.y == 1388 }.curve()!!
        assertArrayEquals(floatArrayOf(256f, 0f, 512f, 0f, 512f, 256f, 256f, 256f),
                east.prepareOldTileOverdraw(tile), 0.01f)
    }

    private fun lon(x: Double) = x / 4096 * 360 - 180

    private fun lat(y: Double) = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 4096))))

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
}
