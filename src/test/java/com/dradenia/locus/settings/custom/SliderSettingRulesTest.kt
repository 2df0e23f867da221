package com.dradenia.locus.settings.custom

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.StyledSlider
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import o.PrefsRegistry
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The slider settings of the "Scale of map items" page (`SliderPreference`, as
 * `TextScalePreference` and `MapVectorTextScalePreference` set it up): the slider runs over the
 * indexes of the setting's stops and opens on the stored value's stop; Set stores the stop the
 * slider is on; a dialog closed without Set stores nothing and the next one opens on the stored
 * value again.
 */
@RunWith(RobolectricTestRunner::class)
class SliderSettingRulesTest {

    private val itemsKey = "KEY_I_MAP_ITEMS_TEXT_SCALE"
    private val mapKey = "KEY_I_MAP_VECTOR_TEXT_SCALE"

    private fun openPage(): SettingsDetail.SettingsContent {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 207)
        val intent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        return detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
    }

    private fun openSlider(page: SettingsDetail.SettingsContent, key: String): Dialog {
        page.findPreference<SliderPreference>(key)!!.performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    private fun <T : View> find(v: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (type.isInstance(v)) out.add(type.cast(v)!!)
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(find(v.getChildAt(i), type))
        return out
    }

    private fun Dialog.slider() = find(window!!.decorView, StyledSlider::class.java).single()

    private fun Dialog.press(text: Int) {
        val label = context.getString(text)
        find(window!!.decorView, Button::class.java).first { it.text.toString().equals(label, true) }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun opensOnTheStoredStopAndSetStoresTheStopChosen() {
        // stops 50, 60, ... 300: 120 is index 7, index 10 is 150
        AppSettings.sharedPreferences.edit().putInt(itemsKey, 120).commit()
        val dialog = openSlider(openPage(), itemsKey)
        val slider = dialog.slider()
        assertEquals(0f, slider.valueFrom, 0f)
        assertEquals(25f, slider.valueTo, 0f)
        assertEquals(7f, slider.value, 0f)

        slider.value = 10f
        dialog.press(R.string.set)

        assertFalse(dialog.isShowing)
        assertEquals(150, AppSettings.sharedPreferences.getInt(itemsKey, -1))
        assertEquals(150, PrefsRegistry.mapItemsTextScale.getValue())
    }

    @Test
    fun mapTextOpensOnItsDefaultStopWhileNothingIsStored() {
        // stops 50, 75, ... 500: 19 stops, the default 100 is index 2
        // (its Set runs the map theme's hidden scale lookup, left to fail)
        val dialog = openSlider(openPage(), mapKey)
        val slider = dialog.slider()
        assertEquals(18f, slider.valueTo, 0f)
        assertEquals(2f, slider.value, 0f)
    }

    @Test
    fun closedWithoutSetStoresNothingAndReopensOnStoredValue() {
        AppSettings.sharedPreferences.edit().putInt(itemsKey, 120).commit()
        val page = openPage()
        val dialog = openSlider(page, itemsKey)
        dialog.slider().value = 20f
        dialog.press(R.string.cancel)

        assertEquals(120, AppSettings.sharedPreferences.getInt(itemsKey, -1))
        val again = openSlider(page, itemsKey)
        assertEquals(7f, again.slider().value, 0f)
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().remove(itemsKey).remove(mapKey).commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
