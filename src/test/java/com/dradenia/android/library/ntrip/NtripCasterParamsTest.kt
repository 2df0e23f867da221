package com.dradenia.android.library.ntrip

import com.dradenia.android.library.ntrip.service.model.MsgFormat
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import o.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Caster parameters take their defaults from resources (a caster on this machine) and are valid
 * only with a host, a port and a mount point whose format the client can read.
 */
@RunWith(RobolectricTestRunner::class)
class NtripCasterParamsTest {

    @Test
    fun casterIsUsableOnlyWithSupportedMountPoint() {
        AppContext.init(RuntimeEnvironment.getApplication())

        // defaults: caster on this machine, without a mount point yet
        val defaults = NtripCasterParams()
        assertEquals("localhost", defaults.hostName)
        assertEquals(2101, defaults.port)
        assertEquals(Protocol.NTRIP_REV_2, defaults.protocol)
        assertFalse(defaults.isValid())

        // a mount point as a source table line describes it
        val rtcm32 = MountPointStr("RTCM32", "Local", "rtcm 3.2", "1004(1),1006(10)", "2",
            "GPS+GLO", "LOCAL", "CZE", true)
        assertEquals(MsgFormat.RTCM32, rtcm32.msgFormat)
        val params = defaults.copy(mountPoint = rtcm32)
        assertTrue(params.isValid())
        assertTrue(params.asReadable.toString().contains("localhost:2101"))
        assertTrue(params.asReadable.toString().contains("RTCM32"))

        // unknown format or missing host makes the caster unusable
        assertFalse(defaults.copy(mountPoint = rtcm32.copy(format = "CMR+")).isValid())
        assertFalse(params.copy(hostName = " ").isValid())
    }
}
