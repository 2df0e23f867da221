package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The registry of online maps builds every map it names, lists the maps offered to the user in
 * their order, and a map from it gives tile URLs served by its servers.
 */
@RunWith(RobolectricTestRunner::class)
class MapProviderRegistryTest {

    @Test
    fun listsVisibleMapsAndBuildsTileUrls() {
        common.AppHolder.application = RuntimeEnvironment.getApplication()
        MapProviderRegistry.reset()
        val all = MapProviderRegistry.getAll()
        assertEquals(106, all.size)

        val visible = MapProviderRegistry.getItems(true)
        assertTrue(visible.any { it.id() == 17 })
        assertFalse(visible.any { it.id() == 40 })
        assertTrue(visible.all { it.visibility() == OnlineMapProvider.Visibility.VISIBLE })
        val orders = visible.map { it.sortOrder() }
        assertEquals(orders.sorted(), orders)
        assertNull(MapProviderRegistry.getProvider(9999))

        // the classic OpenStreetMap map (zoom 20 is URL zoom 12)
        val osm = MapProviderRegistry.getProvider(10)!!
        assertEquals("https://tile.openstreetmap.org/12/2232/1388.png", osm.getTileUrl(20, 2232, 1388))

        // MapQuest spreads tiles over its four servers by the tile's position
        val mapQuest = MapProviderRegistry.getProvider(450)!!
        assertEquals("http://ttiles03.mqcdn.com/tiles/1.0.0/vx/map/5/3/7.png", mapQuest.getTileUrl(13, 3, 7))

        // maps made from OpenStreetMap data take the shared defaults: their provider group and
        // the servers a to c of their tiles
        val german = MapProviderRegistry.getProvider(70)!!
        assertEquals(MapTypes.Companion.openStreetMap(), german.name)
        assertEquals("http://c.tile.openstreetmap.de/tiles/osmde/12/2232/1388.png", german.getTileUrl(20, 2232, 1388))

        // a map of one URL given when it is built: rows before columns in its URL
        val usgs = MapProviderRegistry.getProvider(850)!!
        assertEquals("http://basemap.nationalmap.gov/ArcGIS/rest/services/USGSTopo/MapServer/tile/12/1388/2232",
            usgs.getTileUrl(20, 2232, 1388))
    }
}
