package o

import android.content.Intent
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/**
 * Another app shares a Google Maps place link whose place is a plus code: LinkHandler hands it to
 * GoogleMapsUriHandler, LocationParser decodes the plus code, and the main map is centred on the
 * code's area with the point named by the shared subject; a place link's centre (after "@") centres
 * the map there; a short link opens the place link its redirect names.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleMapsPlusCodeLinkTest {

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun centreOfAPlaceLinkCentresTheMainMap() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.google.com/maps/place//@47.3769,8.5417,15z")
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the link's centre is latitude, longitude, zoom
        val center = MapControl.getCenter()
        assertEquals(47.3769, center.lat, 1e-6)
        assertEquals(8.5417, center.lon, 1e-6)
    }

    @Test
    fun plusCodeOfAPlaceLinkCentresTheMainMap() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.google.com/maps/place/8FVC9G8F%2B6X/data=!4m2!3m1?entry=ttu")
            .putExtra(Intent.EXTRA_SUBJECT, "Zurich")
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)!!
        val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
        Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
        // the map is centred after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // centre of the plus code's area
        val center = MapControl.getCenter()
        assertEquals(47.3655625, center.lat, 1e-6)
        assertEquals(8.5249375, center.lon, 1e-6)
        val shown = LayerMapItems.getItem("link_point") as Track
        assertEquals("Zurich", shown.name)
    }

    @Test
    fun shortLinkOpensTheTargetOfItsRedirect() {
        // a key for goo.gl, trusted by the app's requests for this test
        val store = File.createTempFile("googl", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", store.path,
            "-storepass", "secret", "-alias", "googl", "-keyalg", "RSA", "-dname", "CN=goo.gl", "-ext", "san=dns:goo.gl")
            .inheritIO().start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keys, "secret".toCharArray()) }.keyManagers, null, null)
        }
        // a local proxy: it opens the tunnel and answers the short link with a redirect
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            server.accept().use { socket ->
                readHead(socket.getInputStream())
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                (tls.socketFactory.createSocket(socket, "goo.gl", 443, false) as SSLSocket).apply {
                    useClientMode = false
                    readHead(inputStream)
                    outputStream.write(("HTTP/1.1 302 Found\r\nLocation: https://www.google.com/maps/place//@46.948,7.4474,15z\r\n" +
                        "Content-Length: 0\r\nConnection: close\r\n\r\n").toByteArray())
                    close()
                }
            }
        }
        val selector = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, server.localSocketAddress))
            override fun connectFailed(uri: URI, address: SocketAddress, e: java.io.IOException) {}
        })
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        try {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://goo.gl/maps/abc123")
            val app = RuntimeEnvironment.getApplication()
            val found = app.packageManager.resolveActivity(intent, 0)!!
            val target = Intent(intent).setClassName(app, found.activityInfo.targetActivity ?: found.activityInfo.name)
            Robolectric.buildActivity(MainActivityGis::class.java, target).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

            val center = MapControl.getCenter()
            assertEquals(46.948, center.lat, 1e-6)
            assertEquals(7.4474, center.lon, 1e-6)
        } finally {
            ProxySelector.setDefault(selector)
            listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
                .forEach { System.clearProperty(it) }
            server.close()
        }
    }

    // reads a request's head, up to its empty line
    private fun readHead(input: InputStream) {
        var last = 0
        while (last != 0x0d0a0d0a) {
            last = (last shl 8) or input.read().also { check(it >= 0) }
        }
    }
}
