package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.tiles.TileServerStandIn
import java.io.File

/**
 * A tile of an online map is fetched from the tile server stand-in on this machine (the map's tile
 * URL points at it), stored by the image download queue and decoded into the tile the server drew.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTileFetchTest {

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
    fun tileIsFetchedAndDecoded() {
        // the classic OpenStreetMap map of the registry, its tile server pointed at the stand-in
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        osm.tileLayer().addUrl(server.url() + "/osm/{z}/{x}/{y}.png", "{z}-8")

        // zoom 20 of the map code is URL zoom 12
        val url = osm.getTileUrl(20, 2232, 1388)
        assertEquals(server.url() + "/osm/12/2232/1388.png", url)

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "tiles/osm_12_2232_1388.png")
        // (the same tile stored by an earlier test's map would be taken as downloaded)
        file.delete()
        ImageDownloadQueue.queue(url, file.absolutePath, true)
        assertEquals(1, server.tilesServed())
        assertTrue(ImageDownloadQueue.isFileAvailable(file.absolutePath))

        val tile = BitmapLoader.loader.decode(file)
        assertNotNull(tile)
        assertEquals(256, tile!!.width)
        assertEquals(256, tile.height)
        assertEquals(TileServerStandIn.colorOf(12, 2232, 1388), tile.getPixel(100, 100))
    }
}
