package ui

import android.os.Bundle
import android.os.Looper
import app.LicenseManager
import o.AppContext
import o.BaseActivity
import o.runComposePendingFrame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The licence expiry dialog as the licence manager shows it: its choice "don't show again" is
 * stored on OK and the dialog closes.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceExpirationDialogTest {

    class HostActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    // Compose closes the dialog on its main dispatcher, which an earlier test may have left waiting
    @Before
    fun setUp() = runComposePendingFrame()

    @Test
    fun dontShowAgainIsStoredOnConfirm() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        LicenseManager.expirationDontShowAgain.setValue(false)

        LicenseExpirationDialog.show(activity, System.currentTimeMillis() + 86_400_000L)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<LicenseExpirationDialog>().single()
        assertTrue(dialog.getViewModel().getExpirationTime() > System.currentTimeMillis())

        // tick "don't show again", then OK
        dialog.getViewModel().getDontShowAgain().value = true
        dialog.getViewModel().onConfirm()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(LicenseManager.expirationDontShowAgain.getValue())
        assertFalse(activity.supportFragmentManager.fragments.contains(dialog))
    }
}
