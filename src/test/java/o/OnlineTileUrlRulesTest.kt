package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * How an online map's tile address is built (TileUrlTemplate, as MapModeParams picks it by the
 * map's type) for the two schemes MapOnlineProviderTest leaves out: a zoom pattern counted down
 * from a base ("25-{z}": higher map zooms give lower URL zooms), and rows counted from the bottom
 * of half the grid (type 4, Yahoo's scheme); zooms outside the map's range give no address.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineTileUrlRulesTest {

    @Before
    fun setUp() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
    }

    @Test
    fun zoomCountedDownFromBase() {
        val ifr = AeroChartMap(160)
        assertEquals("http://runwayfinder.com/media/ifrcharts/?x=3&y=5&z=15", ifr.getTileUrl(10, 3, 5))
        assertEquals("http://runwayfinder.com/media/ifrcharts/?x=6&y=10&z=14", ifr.getTileUrl(11, 6, 10))
        // IFR charts end at zoom 25 (URL zoom 0)
        assertEquals("http://runwayfinder.com/media/ifrcharts/?x=0&y=0&z=0", ifr.getTileUrl(25, 0, 0))
        assertNull(ifr.getTileUrl(26, 0, 0))
        assertNull(ifr.getTileUrl(7, 0, 0))
    }

    @Test
    fun rowsFromBottomOfHalfTheGrid() {
        // map zoom 10: 4 x 4 tiles; Yahoo numbers the rows from the equator's south, 1 .. -2
        val yahoo = YahooMapProvider(40)
        assertEquals(4, yahoo.getType())
        assertEquals("http://us.maps1.yimg.com/us.tile.yimg.com/tl?v=4.1&x=1&y=1&z=16", yahoo.getTileUrl(10, 1, 0))
        assertEquals("http://us.maps1.yimg.com/us.tile.yimg.com/tl?v=4.1&x=1&y=0&z=16", yahoo.getTileUrl(10, 1, 1))
        assertEquals("http://us.maps1.yimg.com/us.tile.yimg.com/tl?v=4.1&x=1&y=-2&z=16", yahoo.getTileUrl(10, 1, 3))
        // one zoom further in: 8 rows, URL zoom 15
        assertEquals("http://us.maps1.yimg.com/us.tile.yimg.com/tl?v=4.1&x=2&y=3&z=15", yahoo.getTileUrl(11, 2, 0))
    }
}
