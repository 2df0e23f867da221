package com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify

import androidx.preference.Preference
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The bad GNSS accuracy notification, from the main screen's settings at the "GNSS notifications"
 * page (below the "GPS & sensors" page): the page lists the setting (a `Collector`, through
 * `NotificationCollector`), switched off; its row's click stops at `Collector`'s hidden guard
 * lookup, so its dialog does not open.
 */
@RunWith(RobolectricTestRunner::class)
class GnssAccuracyNotifyTest {

    private val key = "KEY_B_GNSS_NOTIFY_ACCURACY_BAD"

    @Test
    fun accuracyBadNotificationRowStopsAtHiddenGuard() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 256)
        val intent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        fun page() = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent

        assertFalse(PrefNotifyGnssAccuracyBad().enabled)
        val failure = runCatching { page().findPreference<Preference>(key)!!.performClick() }.exceptionOrNull()
        ShadowLooper.idleMainLooper()

        // the click stops at the hidden guard lookup (Collector.handleClick): no dialog opens
        assertTrue(failure.toString(), failure?.message?.startsWith("hidden class") == true)
        assertNull(settings.supportFragmentManager.findFragmentByTag(key))
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("GNSS_NOTIFY_ACCURACY_BAD") || k.contains("GNSS_ACCURACY_BAD")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
