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
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Which maps the map manager's WMS page gets from a WMTS service added (`MapServiceManager.loadMaps`,
 * WMTS capabilities): only layers with a tile matrix set in Web Mercator, their zoom levels from the
 * matrices' scale denominators; tiles by the layer's "tile" ResourceURL with its style, set and layer
 * filled in, else by GetTile preferring PNG; a layer without a title named by its identifier.
 */
@RunWith(RobolectricTestRunner::class)
class WmtsCapabilitiesRulesTest {

    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/wmts") { ex ->
            val bytes = CAPABILITIES.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        WsServiceManager.addService(RuntimeEnvironment.getApplication(), Type.WMTS, url(), "", "")
    }

    private fun url() = "http://127.0.0.1:${server.address.port}/wmts"

    private fun maps() = MapServiceManager.get(Type.WMTS).loadMaps().associateBy { it.layer }

    @Test
    fun onlyLayersWithAWebMercatorSetAreMaps() {
        val maps = maps()
        assertEquals(setOf("ortho", "plan"), maps.keys)
        assertEquals("Orthophoto", maps["ortho"]!!.title)
        assertEquals("plan", maps["plan"]!!.title)
        assertEquals("Test WMTS", maps["plan"]!!.label)
    }

    @Test
    fun zoomLevelsFollowTheScaleDenominators() {
        val ortho = maps()["ortho"]!!
        assertEquals(mapOf(5 to "m5", 6 to "m6"), ortho.matrices)
        // the map's zooms counted as the map code counts them (8 above the tile zoom)
        val online = MapServiceManager.onlineMap(ortho)
        assertEquals(13, online.minZoom)
        assertEquals(14, online.maxZoom)
    }

    @Test
    fun tilesByTheTileResourceUrlElseByGetTileInPng() {
        val maps = maps()
        assertEquals("http://tiles.test/ortho/default/gm/{TileMatrix}/{TileRow}/{TileCol}.png",
            maps["ortho"]!!.tileUrl)
        val getTile = maps["plan"]!!.tileUrl
        assertTrue(getTile, getTile.startsWith(url() + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=plan&STYLE=grey"))
        assertTrue(getTile, getTile.contains("&TILEMATRIXSET=gm&FORMAT=image%2Fpng&"))
    }

    @After
    fun tearDown() {
        server.stop(0)
        AppContext.context.getSharedPreferences("ws_services", android.content.Context.MODE_PRIVATE)
            .edit().clear().commit()
    }

    private companion object {
        const val SCALE_0 = 559082264.0287178
        val CAPABILITIES = """<?xml version="1.0" encoding="UTF-8"?>
<Capabilities xmlns="http://www.opengis.net/wmts/1.0" xmlns:ows="http://www.opengis.net/ows/1.1" version="1.0.0">
<ows:ServiceIdentification><ows:Title>Test WMTS</ows:Title></ows:ServiceIdentification>
<Contents>
<Layer><ows:Title>Orthophoto</ows:Title><ows:Identifier>ortho</ows:Identifier>
<Style isDefault="true"><ows:Identifier>default</ows:Identifier></Style>
<Format>image/jpeg</Format>
<TileMatrixSetLink><TileMatrixSet>utm</TileMatrixSet></TileMatrixSetLink>
<TileMatrixSetLink><TileMatrixSet>gm</TileMatrixSet></TileMatrixSetLink>
<ResourceURL format="text/xml" resourceType="FeatureInfo" template="http://tiles.test/info/{TileMatrix}"/>
<ResourceURL format="image/png" resourceType="tile" template="http://tiles.test/{Layer}/{Style}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png"/>
</Layer>
<Layer><ows:Identifier>plan</ows:Identifier>
<Style><ows:Identifier>grey</ows:Identifier></Style><Style><ows:Identifier>color</ows:Identifier></Style>
<Format>image/jpeg</Format><Format>image/png</Format><Format>image/gif</Format>
<TileMatrixSetLink><TileMatrixSet>gm</TileMatrixSet></TileMatrixSetLink>
</Layer>
<Layer><ows:Title>Cadastre</ows:Title><ows:Identifier>cadastre</ows:Identifier>
<TileMatrixSetLink><TileMatrixSet>utm</TileMatrixSet></TileMatrixSetLink>
</Layer>
<TileMatrixSet><ows:Identifier>utm</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::25833</ows:SupportedCRS>
<TileMatrix><ows:Identifier>u0</ows:Identifier><ScaleDenominator>1000000</ScaleDenominator></TileMatrix>
</TileMatrixSet>
<TileMatrixSet><ows:Identifier>gm</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>
<TileMatrix><ows:Identifier>m5</ows:Identifier><ScaleDenominator>${SCALE_0 / 32}</ScaleDenominator></TileMatrix>
<TileMatrix><ows:Identifier>m6</ows:Identifier><ScaleDenominator>${SCALE_0 / 64}</ScaleDenominator></TileMatrix>
</TileMatrixSet>
</Contents>
</Capabilities>
"""
    }
}
