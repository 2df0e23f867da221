package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Online maps build the URL of a tile as the map code asks for it: zoom counted 8 above the URL's
 * zoom, TMS maps count rows from the bottom, and zooms outside the map's range give no tile.
 */
@RunWith(RobolectricTestRunner::class)
class MapOnlineProviderTest {

    @Before
    fun setUp() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
    }

    @Test
    fun tileUrlOfXyzAndTmsMaps() {
        val openMaps = CentralEuropeOpenMap(926)
        assertEquals("http://tmap.elte.hu/tilesosm/1/2/1/3.png", openMaps.tileLayer().buildUrl(10, 1, 3))

        // TMS: at URL zoom 2 (4 rows) row 1 from the top is row 2 from the bottom
        val sectional = ChartBundleMapProvider(625)
        assertEquals("http://wms.chartbundle.com/tms/1.0.0/sec/2/1/2.png", sectional.getTileUrl(10, 1, 1))
        assertNull(sectional.getTileUrl(22, 1, 1))
        assertEquals(21, sectional.maxZoom)
    }

    @Test
    fun tileUrlOfQuadkeyMap() {
        // Bing addresses tiles by quadkey: tile 3/5 at URL zoom 3 is "213"
        val hybrid = BingMapProvider(51)
        assertEquals("http://ecn.t0.tiles.virtualearth.net/tiles/h213.jpeg?g=604&mkt=en-us&n=z",
            hybrid.getTileUrl(11, 3, 5))
    }
}
