package o

import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.charset.StandardCharsets
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules of a caster's source table as the NTRIP client (`ModelSection` in its mode of loading
 * tables) reads it for the mount point dialog (`MountPointLoader`): a mount point line with too
 * few fields is skipped, the table ends at "ENDSOURCETABLE" (lines after it are not read); a
 * caster that can't be reached ends in the client's error, with no mount points.
 */
@RunWith(RobolectricTestRunner::class)
class SourceTableRulesTest {

    @Test
    fun incompleteLinesSkippedAndUnreachableCasterFails() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val params = NtripCasterParams(protocol = Protocol.NTRIP_REV_1,
            hostName = server.inetAddress.hostAddress!!, port = server.localPort)
        val caster = thread {
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader(StandardCharsets.ISO_8859_1)
                while (!input.readLine().isNullOrEmpty()) {
                    // the request's lines
                }
                socket.getOutputStream().write(("SOURCETABLE 200 OK\r\n\r\n"
                    + "STR;FULL;Here;RTCM 3.2;1004(1);2;GPS;NET;CZE;50.08;14.42;0;0;x;none;N;N;9600;\r\n"
                    + "STR;SHORT;Here;RTCM 3.2;1004(1);2;GPS;NET;CZE;50.08;14.42\r\n"
                    + "ENDSOURCETABLE\r\n"
                    + "STR;AFTER;Here;RTCM 3.2;1004(1);2;GPS;NET;CZE;50.08;14.42;0;0;x;none;N;N;9600;\r\n")
                    .toByteArray(StandardCharsets.ISO_8859_1))
            }
        }
        assertEquals(listOf("FULL"), MountPointLoader.loadSourceTable(params).map { it.name })
        caster.join()

        // nothing listens on the port any more
        server.close()
        val error = assertThrows(InvalidResultException::class.java) { MountPointLoader.loadSourceTable(params) }
        assertTrue(error.result.isError)
    }
}
