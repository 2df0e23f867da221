package o

import com.dradenia.locus.maps.services.Type
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Adding a WMTS service through the web map services' client (`MapProviderManager.addMap`, its WMTS
 * manager `WmtsMapSource`, the document `WmtsProvider`) from a service on this machine: the
 * capabilities are asked with service and request added, the service listed under its title and
 * opened again by its id from the copy stored when it was added; a
 * document whose tile matrix sets are all in unknown systems is no service; a layer's tiles come
 * from its "tile" ResourceURL filled in, else from the GetTile operation.
 */
@RunWith(RobolectricTestRunner::class)
class WmtsMapAddRulesTest {

    private lateinit var server: HttpServer
    private val queries = ArrayList<String>()

    @Before
    fun setUp() {
        // the systems read from the CRS database, not from a repository another test left
        CrsHelper.getManager().repository = null
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        answer("/wmts", capabilities("urn:ogc:def:crs:EPSG::3857"))
        answer("/unknown", capabilities("urn:ogc:def:crs:EPSG::999999"))
        server.start()
    }

    private fun answer(path: String, body: String) {
        server.createContext(path) { ex ->
            synchronized(queries) { queries.add(ex.requestURI.toString()) }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun manager() = MapProviderManager.manager(Type.WMTS)

    @Test
    fun serviceAddedUnderItsTitleUnknownSystemsNoService() {
        val item = (manager().addMap(url("/wmts"), silentMode = false) as FetchResult.Success).value
        assertEquals("Test WMTS", item.name)
        assertTrue(manager().providerList().contains(item))
        assertEquals(listOf("/wmts?service=WMTS&request=GetCapabilities"), queries)
        // tile matrix sets all in systems the app doesn't know: no service
        assertTrue(manager().addMap(url("/unknown"), silentMode = false) is FetchResult.Failure)
        assertEquals(listOf(item), manager().providerList())
    }

    @Test
    fun serviceAddedOpensAgainFromItsStoredCopy() {
        val item = (manager().addMap(url("/wmts"), silentMode = false) as FetchResult.Success).value
        // opened by its id from the copy stored when it was added: the service is not asked again
        val doc = manager().providerFor(item) as WmtsProvider
        assertEquals(listOf("ortho", "plan"), doc.getContents()!!.layers.map { it.identifier })
        assertEquals(1, queries.size)
    }

    @Test
    fun tilesByTheTileTemplateElseByGetTile() {
        val doc = WmtsProvider(capabilities("urn:ogc:def:crs:EPSG::3857").toByteArray(), "", "")
        // the first layer is active: its "tile" resource template, filled in
        assertEquals("http://tiles.test/ortho/default/gm/m5/3/2.png",
            doc.buildTileUrl("2", "3", "m5")!!.inputStream.url.toString())
        // a layer without a template: GetTile, PNG preferred
        assertTrue(doc.setActiveLayer("plan", null))
        assertEquals("http://tiles.test/kvp?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=plan&STYLE=grey" +
            "&FORMAT=image%2Fpng&TileMatrixSet=gm&TileMatrix=m6&TileCol=2&TileRow=3",
            doc.buildTileUrl("2", "3", "m6")!!.inputStream.url.toString())
    }

    @Test
    fun capabilitiesAskedWithoutRepeatingAParameterGiven() {
        assertTrue(manager().addMap(url("/wmts?service=WMTS"), silentMode = false) is FetchResult.Success)
        assertEquals(listOf("/wmts?service=WMTS&request=GetCapabilities"), queries)
    }

    @Test
    fun layerKeepsItsWgs84Extent() {
        val doc = WmtsProvider(capabilities("urn:ogc:def:crs:EPSG::3857").replace("<ows:Identifier>ortho</ows:Identifier>",
            "<ows:Identifier>ortho</ows:Identifier><ows:WGS84BoundingBox><ows:LowerCorner>12 48</ows:LowerCorner>" +
                "<ows:UpperCorner>19 51</ows:UpperCorner></ows:WGS84BoundingBox>").toByteArray(), "", "")
        assertTrue(doc.isReady())
        val b = doc.getLayer()!!.wgs84Bounds()!!
        assertEquals(listOf(12.0, 48.0, 19.0, 51.0), listOf(b.left, b.top, b.right, b.bottom))
    }

    @Test
    fun tileMatrixSetInCrs84IsWgs84InItsOwnAxisOrder() {
        val doc = WmtsProvider(capabilities("urn:ogc:def:crs:OGC:1.3:CRS84")
            .replace("-20037508.3428 20037508.3428", "-180 90").toByteArray(), "", "")
        assertEquals(4326, doc.tileMatrixSet!!.crsCode)
        // longitude first, as given
        assertEquals(-180.0, doc.tileMatrixSet!!.matrices[0].topLeft.first, 0.0)
    }

    @After
    fun tearDown() {
        server.stop(0)
        for (item in ArrayList(manager().providerList())) manager().removeProvider(item, false, false)
    }

    private companion object {
        const val SCALE_0 = 559082264.0287178

        fun capabilities(crs: String) = """<?xml version="1.0" encoding="UTF-8"?>
<Capabilities xmlns="http://www.opengis.net/wmts/1.0" xmlns:ows="http://www.opengis.net/ows/1.1" xmlns:xlink="http://www.w3.org/1999/xlink" version="1.0.0">
<ows:ServiceIdentification><ows:Title>Test WMTS</ows:Title></ows:ServiceIdentification>
<ows:OperationsMetadata>
<ows:Operation name="GetCapabilities"><ows:DCP><ows:HTTP><ows:Get xlink:href="http://tiles.test/kvp"/></ows:HTTP></ows:DCP></ows:Operation>
<ows:Operation name="GetTile"><ows:DCP><ows:HTTP><ows:Get xlink:href="http://tiles.test/kvp"/></ows:HTTP></ows:DCP></ows:Operation>
</ows:OperationsMetadata>
<Contents>
<Layer><ows:Title>Orthophoto</ows:Title><ows:Identifier>ortho</ows:Identifier>
<Style isDefault="true"><ows:Identifier>default</ows:Identifier></Style>
<Format>image/jpeg</Format>
<TileMatrixSetLink><TileMatrixSet>gm</TileMatrixSet></TileMatrixSetLink>
<ResourceURL format="text/xml" resourceType="FeatureInfo" template="http://tiles.test/info/{TileMatrix}"/>
<ResourceURL format="image/png" resourceType="tile" template="http://tiles.test/ortho/{Style}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png"/>
</Layer>
<Layer><ows:Identifier>plan</ows:Identifier>
<Style><ows:Identifier>grey</ows:Identifier></Style><Style><ows:Identifier>color</ows:Identifier></Style>
<Format>image/jpeg</Format><Format>image/png</Format>
<TileMatrixSetLink><TileMatrixSet>gm</TileMatrixSet></TileMatrixSetLink>
</Layer>
<TileMatrixSet><ows:Identifier>gm</ows:Identifier><ows:SupportedCRS>$crs</ows:SupportedCRS>
<TileMatrix><ows:Identifier>m5</ows:Identifier><ScaleDenominator>${SCALE_0 / 32}</ScaleDenominator>
<TopLeftCorner>-20037508.3428 20037508.3428</TopLeftCorner><TileWidth>256</TileWidth><TileHeight>256</TileHeight>
<MatrixWidth>32</MatrixWidth><MatrixHeight>32</MatrixHeight></TileMatrix>
<TileMatrix><ows:Identifier>m6</ows:Identifier><ScaleDenominator>${SCALE_0 / 64}</ScaleDenominator>
<TopLeftCorner>-20037508.3428 20037508.3428</TopLeftCorner><TileWidth>256</TileWidth><TileHeight>256</TileHeight>
<MatrixWidth>64</MatrixWidth><MatrixHeight>64</MatrixHeight></TileMatrix>
</TileMatrixSet>
</Contents>
</Capabilities>
"""
    }
}
