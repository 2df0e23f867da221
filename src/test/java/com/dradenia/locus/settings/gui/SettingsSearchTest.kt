package com.dradenia.locus.settings.gui

import android.content.Intent
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsScreen
import o.AppSettings
import o.PrefsRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The settings search and a settings category shown on the settings screen, both read from the
 * settings tree (o.SettingsScreen).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchTest {

    private val key = "KEY_B_GPS_DISABLE_WHEN_HIDE"
    private var controller: ActivityController<SettingsScreen>? = null

    private fun openSettings(): SettingsScreen {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), SettingsScreen::class.java)
        intent.putExtra(SettingsScreen.EXTRA_PAGE, 80)
        controller = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        // the list loads its pages on its own thread, then puts page 80 in place of itself: wait
        // for it, or it would later take the place of what the test adds
        val deadline = System.currentTimeMillis() + 5_000L
        while (controller!!.get().supportFragmentManager.fragments.none { it is SettingsDetail } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return controller!!.get()
    }

    /** A word of a setting's title finds it, under the path of its page; the hit changes the setting. */
    @Test
    fun searchFindsSettingByTitleWord() {
        val settings = openSettings()
        val search = SettingsSearchDialog()
        settings.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()
        ShadowLooper.idleMainLooper()

        // one letter: nothing listed
        search.dialogHost!!.searchBar!!.input.setText("d")
        ShadowLooper.idleMainLooper()
        assertNull(search.findPreference<Preference>(key))

        search.dialogHost!!.searchBar!!.input.setText(" disable ")
        ShadowLooper.idleMainLooper()
        val hit = search.findPreference<SwitchPreferenceCompat>(key)
        assertNotNull(hit)
        val group = hit!!.parent as PreferenceCategory
        assertTrue(group.title.toString(), group.title.toString().startsWith("GPS"))
        assertTrue(group.title.toString(), group.title.toString().contains(" > "))
        // a setting whose title holds no such word is not listed
        assertNull(search.findPreference<Preference>("SETTINGS_PAGE_251"))

        // the hit is the setting's own row: turned there, it is stored
        val before = PrefsRegistry.gpsDisableWhenHide.getValue()
        assertEquals(before, hit.isChecked)
        hit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(!before, PrefsRegistry.gpsDisableWhenHide.getValue())
    }

    /** The category of page 80 lists its categories and sub pages; a tap on one opens that page. */
    @Test
    fun categoryListsTreePageAndOpensSubPage() {
        val settings = openSettings()
        val category = SettingsCatFragment()
        category.arguments = android.os.Bundle().apply { putLong("categoryId", 80L) }
        settings.supportFragmentManager.beginTransaction().add(android.R.id.content, category).commitNow()
        ShadowLooper.idleMainLooper()

        assertEquals(settings.getString(com.dradenia.locus.core.gis.R.string.pref_gps_sensors), category.getTitle())
        assertEquals(settings.getString(com.dradenia.locus.core.R.string.pref_global),
            category.preferenceScreen.getPreference(0).title.toString())
        val gpsRow = category.findPreference<Preference>("SETTINGS_PAGE_251")!!
        gpsRow.performClick()
        ShadowLooper.idleMainLooper()

        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        assertEquals(251, page.requireArguments().getInt("id"))
        assertNotNull(page.findPreference<SwitchPreferenceCompat>(key))
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        AppSettings.sharedPreferences.edit().remove(key).commit()
    }
}
