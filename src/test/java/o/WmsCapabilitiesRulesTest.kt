package o

import com.dradenia.locus.maps.services.Type
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Which maps the map manager's WMS page gets from the WMS services added (`MapServiceManager.loadMaps`,
 * as `MapWsChooser` calls it): only named layers, titled by their name when they have no title, under
 * the service's title; the capabilities asked with the service address's own parameters kept; a service
 * answering an error gives no maps while the other services' maps are read.
 */
@RunWith(RobolectricTestRunner::class)
class WmsCapabilitiesRulesTest {

    private lateinit var server: HttpServer
    private val queries = ArrayList<String>()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        answer("/good", 200, CAPABILITIES)
        answer("/failing", 500, "internal error")
        answer("/html", 200, "<html><body>Service busy</html>")
        server.start()
    }

    private fun answer(path: String, code: Int, body: String) {
        server.createContext(path) { ex ->
            synchronized(queries) { queries.add(ex.requestURI.toString()) }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun add(url: String) =
        WsServiceManager.addService(RuntimeEnvironment.getApplication(), Type.WMS, url, "", "")

    @Test
    fun onlyNamedLayersAreMapsTitledByNameWithoutTitle() {
        add(url("/good"))
        val maps = MapServiceManager.get(Type.WMS).loadMaps()
        // the group layer without a name is no map; its named layers, nested too, are
        assertEquals(listOf("relief", "roads", "rivers"), maps.map { it.layer })
        assertEquals(listOf("Relief", "roads", "Rivers"), maps.map { it.title })
        assertEquals(setOf("Test WMS"), maps.map { it.label }.toSet())
        assertEquals(url("/good") + "#roads", maps[1].id)
    }

    @Test
    fun capabilitiesAskedWithTheAddressOwnParameters() {
        add(url("/good?map=base&"))
        add(url("/good?map=other"))
        MapServiceManager.get(Type.WMS).loadMaps()
        assertEquals(setOf("/good?map=base&SERVICE=WMS&REQUEST=GetCapabilities",
            "/good?map=other&SERVICE=WMS&REQUEST=GetCapabilities"), queries.toSet())
    }

    @Test
    fun failingServiceGivesNoMapsOthersStillRead() {
        add(url("/failing"))
        add(url("/good"))
        val maps = MapServiceManager.get(Type.WMS).loadMaps()
        assertEquals(listOf(url("/good")), maps.map { it.url }.distinct())
        assertEquals(3, maps.size)
        // the WMTS manager doesn't read the WMS services
        assertEquals(emptyList<WmsMapArgs>(), MapServiceManager.get(Type.WMTS).loadMaps())
    }

    @Test
    fun serviceAnsweringNoCapabilitiesDocumentGivesNoMapsOthersStillRead() {
        add(url("/html"))
        add(url("/good"))
        val maps = MapServiceManager.get(Type.WMS).loadMaps()
        assertEquals(listOf(url("/good")), maps.map { it.url }.distinct())
    }

    @After
    fun tearDown() {
        server.stop(0)
        AppContext.context.getSharedPreferences("ws_services", android.content.Context.MODE_PRIVATE)
            .edit().clear().commit()
    }

    private companion object {
        const val CAPABILITIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\">\n" +
            "<Service><Name>WMS</Name><Title>Test WMS</Title></Service>\n" +
            "<Capability><Layer><Title>All maps</Title><CRS>EPSG:3857</CRS>\n" +
            "<Layer><Name>relief</Name><Title>Relief</Title></Layer>\n" +
            "<Layer><Name>roads</Name></Layer>\n" +
            "<Layer><Title>Water</Title><Layer><Name>rivers</Name><Title>Rivers</Title></Layer></Layer>\n" +
            "</Layer></Capability>\n</WMS_Capabilities>\n"
    }
}
