package app

import o.AppContext
import o.AppSettings
import o.LicenseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The licence code and licence are kept encoded; this build has no key to read them, so a stored
 * code reads as none, and the start check of the main screen (licence required) clears it: the
 * app stays unlicensed.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceStoredCodeTest {

    @Test
    fun encodedCodeWithoutKeyReadsAsNoLicence() {
        AppContext.init(RuntimeEnvironment.getApplication())
        // a code and licence encoded elsewhere
        AppSettings.put("KEY_S_LICENSE_CODE", "9F3C21AA07")
        AppSettings.put("KEY_S_LICENSE_DRADENIA", "77AB01")

        assertFalse(LicenseManager.hasLicenseCode)
        assertNull(LicenseManager.readStoredLicense())
        assertFalse(LicenseManager.isTrialValid)

        // the main screen's start runs the licence manager's check
        Robolectric.buildActivity(com.dradenia.locus.gis.core.MainActivityGis::class.java).setup()

        assertEquals("", AppSettings.getString("KEY_S_LICENSE_CODE", "x"))
        assertEquals("", AppSettings.getString("KEY_S_LICENSE_DRADENIA", "x"))
        assertNull(LicenseHolder.get().data)
    }
}
