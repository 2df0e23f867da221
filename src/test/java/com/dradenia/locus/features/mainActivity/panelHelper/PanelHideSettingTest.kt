package com.dradenia.locus.features.mainActivity.panelHelper

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.TwoStatePreference
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.features.mainActivity.components.MacPanelTop
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The top panel's setting "hide" switched on at the settings' "Top panel" page reloads the main
 * screen's panels (PanelHelper): back on the main screen, the top panel (its toolbar) stays shown
 * until the panels' hiding timeout (10 s) ends, and is hidden then.
 */
@RunWith(RobolectricTestRunner::class)
class PanelHideSettingTest {

    private val key = "KEY_B_MENU_TOP_PANEL_HIDE"

    @Test
    fun topPanelSetToHideHidesAfterTimeout() {
        val controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar_top)
        SettingsLauncher.openSettings(main, 210)
        val intent = shadowOf(main).nextStartedActivity
        controller.pause().stop()
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        val detail = settings.get().supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent

        // the top panel set to hide
        page.findPreference<TwoStatePreference>(key)!!.performClick()
        ShadowLooper.idleMainLooper()
        settings.pause().stop().destroy()

        // back on the main screen: shown until the timeout, hidden after it
        controller.restart().start().resume()
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, toolbar.visibility)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun hidePanelsForHidesTheTopPanel() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar_top)
        assertEquals(View.VISIBLE, toolbar.visibility)

        main.panelHelper.hidePanelsFor(main.panelHelper.getPanel(MacPanelTop::class.java)!!.panelConfig().id())
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun showOrHideShowsHiddenPanels() {
        AppSettings.sharedPreferences.edit().putBoolean(key, true).commit()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar_top)
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertEquals(View.GONE, toolbar.visibility)

        main.panelHelper.showOrHide()
        assertEquals(View.VISIBLE, toolbar.visibility)
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().remove(key).commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
