package app

import com.dradenia.android.library.licenseDradenia.R
import o.AppContext
import o.AppSettings
import o.ResourceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * The trial's state as the licence screens read it (`LicenseManager.isTrialValid`,
 * `trialStatusMessage`): no trial stored is an error (11653) and no valid trial, a trial ending in
 * the future is valid, one that ended is not valid and reported as expired.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceTrialStateTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        clear()
    }

    @After
    fun tearDown() = clear()

    private fun clear() {
        AppSettings.sharedPreferences.edit().remove("KEY_L_LICENSE_TRIAL_EXPIRY").commit()
    }

    @Test
    fun noTrialIsAnErrorAndNotValid() {
        assertFalse(LicenseManager.isTrialValid)
        val status = LicenseManager.trialStatusMessage()
        assertFalse(status.isSuccess)
        assertEquals(11653, status.code)
    }

    @Test
    fun runningTrialIsValid() {
        LicenseManager.trialExpiry.setValue(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3))
        assertTrue(LicenseManager.isTrialValid)
        val status = LicenseManager.trialStatusMessage()
        assertTrue(status.isSuccess)
        assertEquals(ResourceHelper.getString(R.string.licence_trial_valid), status.title.toString())
    }

    @Test
    fun endedTrialIsExpiredAndNotValid() {
        LicenseManager.trialExpiry.setValue(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1))
        assertFalse(LicenseManager.isTrialValid)
        val status = LicenseManager.trialStatusMessage()
        assertEquals(ResourceHelper.getString(R.string.license_trial_expired), status.title.toString())
    }
}
