package o

import androidx.preference.SwitchPreferenceCompat
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The settings opened from the main screen at the "GPS & sensors" page of the settings tree (as
 * SettingsLauncher opens them): the page lists its sub pages; the GPS page opened there shows its
 * settings, and a switch turned there is stored in the app's settings.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTreeTest {

    private val key = "KEY_B_GPS_DISABLE_WHEN_HIDE"

    @Test
    fun settingChangedOnTreePageIsStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 80)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsScreen::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        // the page 80 of the tree, with the row of its GPS page (opened once the list has its pages)
        val deadline = System.currentTimeMillis() + 5_000L
        while (settings.supportFragmentManager.fragments.none { it is SettingsDetail } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        val gpsRow = page.findPreference<androidx.preference.Preference>("SETTINGS_PAGE_251")
        assertNotNull(gpsRow)
        gpsRow!!.performClick()
        ShadowLooper.idleMainLooper()

        // the GPS page: its switch turned
        val gpsPage = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        val switch = gpsPage.findPreference<SwitchPreferenceCompat>(key)!!
        val before = PrefsRegistry.gpsDisableWhenHide.getValue()
        assertEquals(before, switch.isChecked)
        switch.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(!before, AppSettings.getBoolean(key, before))
        assertEquals(!before, PrefsRegistry.gpsDisableWhenHide.getValue())
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().remove(key).commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
