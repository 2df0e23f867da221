package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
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

/**
 * A rule of the NTRIP client's stream (`ModelSection` in its stream mode, as `NtripConnection`
 * runs it): a mount point that asks for NMEA is not contacted before the second GPS fix, and the
 * request then carries the last fix as a GGA sentence.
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
