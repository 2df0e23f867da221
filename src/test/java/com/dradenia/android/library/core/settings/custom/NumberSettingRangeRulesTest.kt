package com.dradenia.android.library.core.settings.custom

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.dradenia.android.library.core.R
import common.AppHolder
import common.CustomDialog
import o.AppSettings
import o.GuidanceLineResizePreference
import o.GuidingPointDistancePreference
import o.QuickMapSwitchPreference
import o.StringSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The number settings typed in their edit dialog (EditTextPreference, its Set): a value outside the
 * setting's range is refused with the bound named, the dialog stays and the stored value is kept;
 * a percent is shown whole and stored as a fraction; without a range zero is refused; a value the
 * setting's own check refuses keeps the dialog too.
 */
@RunWith(RobolectricTestRunner::class)
class NumberSettingRangeRulesTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { AppHolder.application = it.application }

    private var dialog: CustomDialog? = null

    @After
    fun tearDown() {
        dialog?.dismiss()
        AppSettings.sharedPreferences.edit()
            .remove(QuickMapSwitchPreference.KEY_OFFLINE_MAPS)
            .remove("KEY_F_GUIDANCE_LINE_RESIZE")
            .remove("KEY_S_GUIDING_WALKED_POINT_DISTANCE")
            .commit()
    }

    /** The setting's view, clicked: its edit dialog shows the stored value. */
    private fun open(setting: StringSetting): EditTextPreference {
        val screen = PreferenceManager(activity).createPreferenceScreen(activity)
        val view = setting.createPreference(activity, screen) as EditTextPreference
        view.performClick()
        ShadowLooper.idleMainLooper()
        dialog = ShadowDialog.getLatestDialog() as CustomDialog
        return view
    }

    /** Types [text] and presses Set; true when the dialog closed. */
    private fun set(view: EditTextPreference, text: String): Boolean {
        view.editText.setText(text)
        dialog!!.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()
        return !dialog!!.isShowing
    }

    @Test
    fun integerOutsideItsRangeIsRefusedWithTheBound() {
        val view = open(QuickMapSwitchPreference(R.string.set, 0, "5"))
        assertEquals("5", view.editText.text.toString())

        assertFalse(set(view, "21"))
        assertEquals(activity.getString(R.string.value_above_maximum_X, "20"), view.editText.error.toString())
        assertEquals(5, QuickMapSwitchPreference(0, 0, "5").count())

        // the bound itself is taken, stored as a decimal number
        assertTrue(set(view, "20"))
        assertEquals("20.0", AppSettings.get(QuickMapSwitchPreference.KEY_OFFLINE_MAPS, ""))
        assertEquals(20, QuickMapSwitchPreference(0, 0, "5").count())
    }

    @Test
    fun percentIsShownWholeAndStoredAsFraction() {
        val view = open(GuidanceLineResizePreference(R.string.set, 0))
        // the stored default 1.0 is typed as 100
        assertEquals("100", view.editText.text.toString())

        // 5 % is below the minimum of 0.1, named as 10 %
        assertFalse(set(view, "5"))
        assertEquals(activity.getString(R.string.value_below_minimum_X, "10 %"), view.editText.error.toString())
        assertNull(AppSettings.sharedPreferences.all["KEY_F_GUIDANCE_LINE_RESIZE"])

        assertTrue(set(view, "250"))
        assertEquals("2.5", AppSettings.get("KEY_F_GUIDANCE_LINE_RESIZE", ""))
        assertEquals("250 %", view.summary.toString().substringBefore('\n'))
    }

    @Test
    fun withoutRangeZeroIsRefusedAndTheSettingsOwnCheckKeepsTheDialog() {
        val setting = GuidingPointDistancePreference(R.string.set, 0)
        val view = open(setting)

        // no range: zero is no value
        assertFalse(set(view, "0"))
        assertEquals(activity.getString(R.string.invalid_value), view.editText.error.toString())

        // in range, but the setting takes only more than 5
        view.editText.error = null
        assertFalse(set(view, "5"))
        assertEquals("100", setting.resolveValue())

        assertTrue(set(view, "6"))
        assertEquals(6f, setting.resolveFloat(), 0.001f)
    }
}
