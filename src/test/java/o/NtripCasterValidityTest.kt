package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Which casters the NTRIP client connects to (`NtripConnection.connect(module, config)`, as the
 * client model calls it, on `NtripCasterParams.isValid`): none without a caster, a host, a port
 * above 0 or a named mount point, nor to a mount point whose message format is not supported; the
 * format's name is matched in any case.
 */
@RunWith(RobolectricTestRunner::class)
class NtripCasterValidityTest {

    @After
    fun tearDown() = NtripConnection.disconnect()

    private fun mount(name: String = "RTCM32", format: String = "RTCM 3.2") =
        MountPointStr(name, "Here", format, "1004(1)", "2", "GPS", "EUREF", "CZE", false)

    private fun caster(host: String = "127.0.0.1", port: Int = 1, mountPoint: MountPointStr = mount()) =
        NtripCasterParams("Test", Protocol.NTRIP_REV_2, host, port, mountPoint, false, "", "")

    private fun started(config: CasterConfig?): Boolean {
        var result: Boolean? = null
        NtripConnection.connect(NtripModule.get(), config) { result = it }
        val state = NtripConnection.state().value
        NtripConnection.disconnect()
        // refused: nothing is started
        if (result == false) assertEquals(ModelSection.State.INACTIVE, state)
        return result!!
    }

    @Test
    fun casterWithoutHostPortOrMountPointIsRefused() {
        assertEquals(false, started(null))
        assertEquals(false, started(caster(host = "  ")))
        assertEquals(false, started(caster(port = 0)))
        assertEquals(false, started(caster(mountPoint = mount(name = " "))))
        assertEquals(false, started(caster(mountPoint = MountPointStr.DUMMY)))
        assertEquals(true, started(caster()))
    }

    @Test
    fun unsupportedMessageFormatIsRefused() {
        assertEquals(false, started(caster(mountPoint = mount(format = "CMR+"))))
        assertEquals(false, started(caster(mountPoint = mount(format = ""))))
        assertEquals(true, started(caster(mountPoint = mount(format = "rtcm 2.3"))))
    }
}
