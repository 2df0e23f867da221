package o

import com.dradenia.locus.maps.services.Type
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tiles.WmsServerStandIn

/**
 * Adding a WMS service through the web map services' client (`MapProviderManager.addMap`, its WMS
 * manager `WmsProvider`, the document `WmsService` with its parsers) from the WMS stand-in: the
 * capabilities are asked with service and request added, the service is listed under its title,
 * and its stored document gives back its layers (the root layer and its two named layers) in Web
 * Mercator; a document without a GetMap address is no service.
 */
@RunWith(RobolectricTestRunner::class)
class WmsMapAddRulesTest {

    private lateinit var server: WmsServerStandIn

    @Before
    fun setUp() {
        // the systems read from the CRS database, not from a repository another test left
        CrsHelper.getManager().repository = null
        server = WmsServerStandIn.start()
    }

    private fun manager() = MapProviderManager.manager(Type.WMS)

    @Test
    fun serviceAddedUnderItsTitleWithItsLayers() {
        val item = (manager().addMap(server.url(), silentMode = false) as FetchResult.Success).value
        assertEquals("Stand-in WMS", item.name)
        assertTrue(manager().providerList().contains(item))
        val doc = manager().providerFor(item) as WmsService
        assertEquals("Stand-in WMS", doc.name)
        assertEquals(listOf("Stand-in maps", "Relief", "Roads"),
            doc.supportedLayers.map { (it.tag as WmsLayer).title })
        assertEquals(3857, doc.currentCrs.epsg)
        // a GetMap without its address: no service
        assertTrue(runCatching {
            WmsService(NO_GET_MAP.toByteArray(), "", "")
        }.exceptionOrNull() is java.io.InvalidObjectException)
    }

    @Test
    fun levelsOfTheServiceBoxHaveTheirFirstPixelRowInTheNorth() {
        val item = (manager().addMap(server.url(), silentMode = false) as FetchResult.Success).value
        val level = LayerGenerator(manager().providerFor(item) as WmsService).generateLayers().first()
        assertTrue(level.viewport.toGeo(0.0, 0.0).y > level.viewport.toGeo(0.0, level.yMax.toDouble()).y)
    }

    @Test
    fun aVersion100ServiceIsAskedWithSrs() {
        val doc = WmsService(VERSION_100.toByteArray(), "", "")
        val url = "http://127.0.0.1/wms".toHttpUrl().newBuilder()
        LayerGenerator(doc).addCrsParameter(url)
        assertEquals(setOf("SRS"), url.build().queryParameterNames)
    }

    @After
    fun tearDown() {
        server.close()
        for (item in ArrayList(manager().providerList())) manager().removeProvider(item, false, false)
    }

    private companion object {
        const val ONLINE = "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\"" +
            " xlink:href=\"http://127.0.0.1/wms?\"/></Get></HTTP></DCPType>"
        const val VERSION_100 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<WMT_MS_Capabilities version=\"1.0.0\"><Service><Title>Old</Title></Service><Capability><Request>" +
            "<GetCapabilities><Format>text/xml</Format>" + ONLINE + "</GetCapabilities>" +
            "<GetMap><Format>image/png</Format>" + ONLINE + "</GetMap></Request><Layer><Title>Maps</Title>" +
            "<SRS>EPSG:3857</SRS><LatLonBoundingBox minx=\"-10\" miny=\"40\" maxx=\"10\" maxy=\"50\"/>" +
            "<Layer><Name>a</Name><Title>A</Title></Layer></Layer></Capability></WMT_MS_Capabilities>\n"
        const val NO_GET_MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\">" +
            "<Service><Title>No map</Title></Service><Capability><Request>" +
            "<GetCapabilities><Format>text/xml</Format><DCPType><HTTP><Get><OnlineResource" +
            " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\"http://127.0.0.1/wms?\"/>" +
            "</Get></HTTP></DCPType></GetCapabilities><GetMap><Format>image/png</Format></GetMap>" +
            "</Request><Layer><Title>Maps</Title><CRS>EPSG:3857</CRS>" +
            "<Layer><Name>a</Name><Title>A</Title></Layer></Layer></Capability></WMS_Capabilities>\n"
    }
}
