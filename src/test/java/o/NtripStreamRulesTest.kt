package o

import android.location.Location
import android.content.Context
import android.location.LocationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import app.BaseApplication
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.nio.charset.StandardCharsets
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ntrip.NtripCasterStandIn

/**
 * A rule of the NTRIP client's stream (`ModelSection` in its stream mode, as `NtripConnection`
 * runs it): a mount point that asks for NMEA is not contacted before the second GPS fix, and the
 * request then carries the last fix as a GGA sentence; a client paused without network reaches the
 * caster again once it is back, at once when the system announces the network's change; an RTCM 3
 * frame split across two reads is counted once.
 */
@RunWith(RobolectricTestRunner::class)
class NtripStreamRulesTest {

    @After
    fun tearDown() = NtripConnection.disconnect()

    @Test
    fun nmeaMountPointIsContactedAfterTwoFixesWithGga() {
        AppContext.init(RuntimeEnvironment.getApplication())
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val mount = MountPointStr("NEAR", "Here", "RTCM 3", "1004(1)", "2", "GPS", "NET", "CZE", true)
            NtripConnection.connect(NtripCasterParams("Test", Protocol.NTRIP_REV_1,
                server.inetAddress.hostAddress!!, server.localPort, mount, false, "", ""))

            // one fix: the caster is not contacted
            val now = System.currentTimeMillis()
            fix(50.5, 14.25, now)
            server.soTimeout = 2500
            assertThrows(SocketTimeoutException::class.java) { server.accept().close() }

            // the second: the request for the mount point carries it
            fix(50.5, 14.25, now + 1000)
            server.soTimeout = 5000
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1)
                val request = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }.toList()
                assertEquals("GET /NEAR HTTP/1.0", request[0])
                assertTrue(request.toString(), request.any {
                    it.startsWith("Ntrip-GGA: \$GPGGA,") && it.contains(",5030.0000,N,01415.0000,E,")
                })
            }
        }
    }

    @Test
    fun pausedClientReachesCasterAgainWhenNetworkIsBack() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = shadowOf(connectivity)
        val online = connectivity.activeNetworkInfo
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val mount = MountPointStr("NEAR", "Here", "RTCM 3", "1004(1)", "2", "GPS", "NET", "CZE", false)
            NtripConnection.connect(NtripCasterParams("Test", Protocol.NTRIP_REV_1,
                server.inetAddress.hostAddress!!, server.localPort, mount, false, "", ""))
            server.soTimeout = 5000

            // the network goes away while the caster's connection breaks: the client pauses
            server.accept().use { socket ->
                socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1).readLine()
                network.setActiveNetworkInfo(null)
                socket.setSoLinger(true, 0)
            }
            assertTrue(waitFor { NtripConnection.state().value == ModelSection.State.PAUSED })

            // back online, a fix after ten seconds of pause: the client asks the caster again
            network.setActiveNetworkInfo(online)
            Thread.sleep(10_500)
            fix(50.5, 14.25, System.currentTimeMillis())
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1)
                assertEquals("GET /NEAR HTTP/1.0", input.readLine())
            }
        }
    }

    @Test
    fun pausedClientReconnectsWhenNetworkChangeIsAnnounced() {
        val app = RuntimeEnvironment.getApplication()
        // the receiver of an earlier test's application goes; this one's primary initialization starts it
        ExtractorFactory.release()
        (app as BaseApplication).createAppInitializer().initializePrivate()
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val mount = MountPointStr("NEAR", "Here", "RTCM 3", "1004(1)", "2", "GPS", "NET", "CZE", false)
            NtripConnection.connect(NtripCasterParams("Test", Protocol.NTRIP_REV_1,
                server.inetAddress.hostAddress!!, server.localPort, mount, false, "", ""))
            server.soTimeout = 5000
            server.accept().use { socket ->
                socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1).readLine()
                network.setActiveNetworkInfo(null)
                socket.setSoLinger(true, 0)
            }
            assertTrue(waitFor { NtripConnection.state().value == ModelSection.State.PAUSED })

            // back online: the system's announcement alone, no fix, brings the client to the caster
            network.setActiveNetworkInfo(online)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1)
                assertEquals("GET /NEAR HTTP/1.0", input.readLine())
            }
        }
    }

    @Test
    fun rtcm3FrameSplitAcrossReadsIsCountedOnce() {
        AppContext.init(RuntimeEnvironment.getApplication())
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val mount = MountPointStr("NEAR", "Here", "RTCM 3", "1004(1)", "2", "GPS", "NET", "CZE", false)
            NtripConnection.connect(NtripCasterParams("Test", Protocol.NTRIP_REV_1,
                server.inetAddress.hostAddress!!, server.localPort, mount, false, "", ""))
            server.soTimeout = 5000
            server.accept().use { socket ->
                socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1).readLine()
                val out = socket.getOutputStream()
                val frame = NtripCasterStandIn.rtcm3Frame(1004)
                // the answer, then one frame in two writes, then another frame
                for (part in listOf("ICY 200 OK\r\n\r\n".toByteArray(), frame.copyOfRange(0, 10),
                        frame.copyOfRange(10, frame.size), NtripCasterStandIn.rtcm3Frame(1006))) {
                    out.write(part)
                    out.flush()
                    Thread.sleep(300)
                }
                assertTrue(waitFor { NtripConnection.messageStats().value[1006] == 1 })
                assertEquals(mapOf(1004 to 1, 1006 to 1), NtripConnection.messageStats().value)
                assertEquals(ModelSection.State.CONNECTED, NtripConnection.state().value)
            }
        }
    }

    // waits up to five seconds for the client to reach a state
    private fun waitFor(check: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < until) Thread.sleep(20)
        return check()
    }

    // a GPS fix, as the GNSS source hands it to the location tracker
    private fun fix(lat: Double, lon: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
