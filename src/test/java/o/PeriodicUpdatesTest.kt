package o

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.preference.Preference
import app.LicenseManager
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Periodic updates for add-ons switched on in the main screen's settings (page "Misc", its
 * "General" page): with a valid trial, an installed add-on that listens for
 * "locus.api.android.ACTION_PERIODIC_UPDATE" gets the update broadcast (o.PeriodicUpdates, a
 * second after the start); switched off, the updates stop.
 */
@RunWith(RobolectricTestRunner::class)
class PeriodicUpdatesTest {

    private val action = "locus.api.android.ACTION_PERIODIC_UPDATE"

    @Test
    fun addOnGetsPeriodicUpdatesWhileSwitchedOn() {
        val app = RuntimeEnvironment.getApplication()
        LicenseManager.trialExpiry.setValue(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3))
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.addon"
                name = "com.example.addon.UpdateReceiver"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.addon" }
            }
        })
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 100)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        fun page() = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page().findPreference<Preference>("SETTINGS_PAGE_281")!!.performClick()
        ShadowLooper.idleMainLooper()

        // switched on: the add-on gets updates
        page().findPreference<Preference>("KEY_B_MISC_PERIODIC_UPDATES2")!!.performClick()
        assertTrue(FeatureManager.isEnabled(PeriodicUpdates))
        val deadline = System.currentTimeMillis() + 5_000L
        while (updates().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("com.example.addon.UpdateReceiver", updates().firstOrNull()?.component?.className)

        // switched off: no more updates
        page().findPreference<Preference>("KEY_B_MISC_PERIODIC_UPDATES2")!!.performClick()
        Thread.sleep(200)
        val sent = updates().size
        Thread.sleep(1_500)
        assertEquals(sent, updates().size)
    }

    private fun updates(): List<Intent> =
        shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.filter { it.action == action }

    @After
    fun tearDown() {
        FeatureManager.disable(PeriodicUpdates)
        AppSettings.sharedPreferences.edit()
            .remove("KEY_B_MISC_PERIODIC_UPDATES2").remove("KEY_L_LICENSE_TRIAL_EXPIRY").commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
