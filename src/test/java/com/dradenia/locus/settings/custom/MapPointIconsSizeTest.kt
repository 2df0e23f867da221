package com.dradenia.locus.settings.custom

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import common.StyledSlider
import o.AppSettings
import o.MapItemsIconsScalePreference
import o.PrefsRegistry
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Size of the points' icons: settings → "Scale of map items" (207) → the icons' row, the first
 * commit's `MapItemsIconsScalePreference` slider (stops 50, 60, ... 300); Set stores the stop
 * that the map's renderer reads.
 */
@RunWith(RobolectricTestRunner::class)
class MapPointIconsSizeTest {

    private val key = "KEY_I_MAP_ITEMS_ICONS_SCALE"

    private fun <T : View> find(v: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (type.isInstance(v)) out.add(type.cast(v)!!)
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(find(v.getChildAt(i), type))
        return out
    }

    @Test
    fun setStoresTheChosenStop() {
        AppSettings.sharedPreferences.edit().putInt(key, 200).commit()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 207)
        val intent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent

        assertTrue(PrefsRegistry.mapPointIconsSize is MapItemsIconsScalePreference)
        page.findPreference<SliderPreference>(key)!!.performClick()
        ShadowLooper.idleMainLooper()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val slider = find(dialog.window!!.decorView, StyledSlider::class.java).single()
        // 200 is stop 15 of 26
        assertEquals(25f, slider.valueTo, 0f)
        assertEquals(15f, slider.value, 0f)

        slider.value = 5f
        val set = dialog.context.getString(R.string.set)
        find(dialog.window!!.decorView, Button::class.java).first { it.text.toString().equals(set, true) }.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(100, AppSettings.sharedPreferences.getInt(key, -1))
        assertEquals(100, PrefsRegistry.mapPointIconsSize.numberValue())
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().remove(key).commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
