package o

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
 * Adding a WFS service through the web map services' client (`MapProviderManager.addMap`, its WFS
 * manager `WfsMapsSource`) from a service on this machine: the capabilities are asked at the
 * address as given when it names service and request, else at its `WFSCapabilities.xml`, with a
 * user and password given as its basic login; the
 * service is listed under the title of its capabilities and opened again by its id (its GetCapabilities
 * address) from the copy stored when it was added; an HTML page, an error status or no web address is
 * no service.
 */
@RunWith(RobolectricTestRunner::class)
class WfsMapAddRulesTest {

    private lateinit var server: HttpServer
    private val queries = ArrayList<String>()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        answer("/wfs", 200, CAPABILITIES)
        answer("/page", 200, "<html><body>Service down</body></html>")
        answer("/failing", 500, "internal error")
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

    private fun add(url: String) = MapProviderManager.manager(com.dradenia.locus.maps.services.Type.WFS)
        .addMap(url, silentMode = false)

    @Test
    fun serviceAddedUnderItsTitle() {
        val res = add(url("/wfs?service=WFS&request=GetCapabilities"))
        val item = (res as FetchResult.Success).value
        assertEquals("Roads WFS", item.name)
        assertTrue(MapProviderManager.manager(com.dradenia.locus.maps.services.Type.WFS).providerList().contains(item))
        // without service and request the capabilities file of the address is asked
        add(url("/wfs/roads"))
        assertEquals(listOf("/wfs?service=WFS&request=GetCapabilities", "/wfs/roads/WFSCapabilities.xml"), queries)
    }

    @Test
    fun addressEndingInItsCapabilitiesFileIsAskedAsGiven() {
        val item = (add(url("/wfs/roads/WFSCapabilities.xml")) as FetchResult.Success).value
        assertEquals("Roads WFS", item.name)
        assertEquals(listOf("/wfs/roads/WFSCapabilities.xml"), queries)
    }

    @Test
    fun userAndPasswordAreSentAsTheLogin() {
        var login: String? = null
        server.createContext("/secured") { ex ->
            login = ex.requestHeaders.getFirst("Authorization")
            val bytes = CAPABILITIES.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        MapProviderManager.manager(com.dradenia.locus.maps.services.Type.WFS)
            .addMap(url("/secured?service=WFS&request=GetCapabilities"), "anna", "secret", silentMode = false)
        assertEquals(okhttp3.Credentials.basic("anna", "secret"), login)
    }

    @Test
    fun serviceAddedOpensAgainFromItsStoredCopy() {
        val item = (add(url("/wfs?service=WFS&request=GetCapabilities")) as FetchResult.Success).value
        // opened by its id (its GetCapabilities address) from the copy stored when it was added
        val doc = MapProviderManager.manager(com.dradenia.locus.maps.services.Type.WFS).providerFor(item)
        assertEquals("http://127.0.0.1/wfs", (doc as WfsProvider).serviceUrl())
        assertEquals(1, queries.size)
    }

    @Test
    fun htmlPageOrErrorStatusIsNoService() {
        val page = add(url("/page?service=WFS&request=GetCapabilities")) as FetchResult.Failure
        assertEquals("<html><body>Service down</body></html>", page.error.message.toString())
        val failing = add(url("/failing?service=WFS&request=GetCapabilities")) as FetchResult.Failure
        assertEquals(500, failing.error.code)
        // no web address: nothing asked
        assertEquals(10602, (add("no address") as FetchResult.Failure).error.code)
        assertEquals(2, queries.size)
    }

    @After
    fun tearDown() {
        server.stop(0)
        val manager = MapProviderManager.manager(com.dradenia.locus.maps.services.Type.WFS)
        for (item in ArrayList(manager.providerList())) manager.removeProvider(item, false, false)
    }

    private companion object {
        const val CAPABILITIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<WFS_Capabilities version=\"2.0.0\" xmlns=\"http://www.opengis.net/wfs/2.0\"" +
            " xmlns:ows=\"http://www.opengis.net/ows/1.1\">\n" +
            "<ows:ServiceIdentification><ows:Title>Roads WFS</ows:Title>" +
            "<ows:ServiceType>WFS</ows:ServiceType></ows:ServiceIdentification>\n" +
            "<ows:OperationsMetadata><ows:Operation name=\"GetCapabilities\"><ows:DCP><ows:HTTP>" +
            "<ows:Get href=\"http://127.0.0.1/wfs\"/></ows:HTTP></ows:DCP></ows:Operation></ows:OperationsMetadata>\n" +
            "<FeatureTypeList><FeatureType><Name>roads</Name><Title>Roads</Title>" +
            "<ows:WGS84BoundingBox><ows:LowerCorner>12 48</ows:LowerCorner>" +
            "<ows:UpperCorner>19 51</ows:UpperCorner></ows:WGS84BoundingBox></FeatureType></FeatureTypeList>\n" +
            "</WFS_Capabilities>\n"
    }
}
