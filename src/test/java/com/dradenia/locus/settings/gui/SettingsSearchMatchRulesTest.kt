package com.dradenia.locus.settings.gui

import android.content.Intent
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * What the settings search (SettingsSearchDialog) lists: a setting whose summary holds the text
 * in any letter case, though its title does not; only sections holding a hit, and none for a text
 * that matches nothing (the hits of the text before gone).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchMatchRulesTest {

    private val key = "KEY_B_GPS_DISABLE_WHEN_HIDE"
    private var controller: ActivityController<SettingsScreen>? = null
    private lateinit var search: SettingsSearchDialog

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun openSearch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsScreen::class.java)
            .putExtra(SettingsScreen.EXTRA_PAGE, 80)
        controller = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        // the list loads its pages on its own thread, then puts page 80 in place of itself: wait
        // for it, or it would later take the place of the search
        val deadline = System.currentTimeMillis() + 5_000L
        while (controller!!.get().supportFragmentManager.fragments.none { it is SettingsDetail } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        search = SettingsSearchDialog()
        controller!!.get().supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()
        ShadowLooper.idleMainLooper()
    }

    private fun type(text: String) {
        search.dialogHost!!.searchBar!!.input.setText(text)
        ShadowLooper.idleMainLooper()
    }

    private fun sections(): List<PreferenceCategory> {
        val screen = search.preferenceScreen
        return (0 until screen.preferenceCount).map { screen.getPreference(it) }.filterIsInstance<PreferenceCategory>()
    }

    private fun count(group: PreferenceGroup): Int =
        (0 until group.preferenceCount).sumOf { i ->
            val p: Preference = group.getPreference(i)
            if (p is PreferenceGroup) count(p) else 1
        }

    @Test
    fun aSummaryFindsItsSettingInAnyLetterCase() {
        openSearch()
        // the title is "Gps disable", the summary "Gps disable desc"
        type("DISABLE DESC")
        val found = search.findPreference<Preference>(key)
        assertNotNull(found)
        assertEquals("Gps disable", found!!.title.toString())
        // every section listed holds a hit
        assertTrue(sections().isNotEmpty())
        for (section in sections()) {
            assertTrue(section.title.toString(), count(section) > 0)
        }
    }

    @Test
    fun aTextMatchingNothingListsNoSection() {
        openSearch()
        type("disable desc")
        assertNotNull(search.findPreference<Preference>(key))

        // the list is built anew for each text
        type("qqxqq")
        assertEquals(0, search.preferenceScreen.preferenceCount)
    }
}
