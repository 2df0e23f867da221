package app

import kotlinx.coroutines.runBlocking
import o.AppContext
import o.LicenseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.licence.LicenseServerStandIn

/**
 * The licence check against the licence server stand-in on this machine (the address of
 * "las_uri_base"): activating a licence code asks the server, which refuses it, and it grants no
 * trial.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {

    @Test
    fun licenceActivationIsRefused() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LicenseServerStandIn.start(LicenseServerStandIn.DEFAULT_PORT).use {
            val result = runBlocking { LicenseActivationRequest().fetch("TEST-CODE") }
            assertTrue(result is LicenseResult.Failure)
            val failure = (result as LicenseResult.Failure).result
            assertEquals(11651, failure.code)
            assertEquals("Licence TEST-CODE is not valid.", failure.message.toString())

            // no trial either
            val trial = runBlocking { TrialActivationRequest().fetchTrial(Unit) }
            assertEquals(11651, (trial as LicenseResult.Failure).result.code)
        }
    }
}
