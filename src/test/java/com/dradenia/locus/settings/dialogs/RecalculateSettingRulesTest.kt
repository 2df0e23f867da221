package com.dradenia.locus.settings.dialogs

import android.widget.RadioButton
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import common.DistanceInputLayout
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The navigation's recalculation setting (`PrefNavigationRecalculate`, as the navigation settings
 * list it): a distance typed under 25 is flagged and stored as 25 when the dialog closes, the
 * automatic mode is stored as the index of its button (0 none, 1 to the target, 2 along the route)
 * with the distance usable only with one of them, the manual mode one-based; the dialog reopens
 * with them and the summary names the automatic mode.
 */
@RunWith(RobolectricTestRunner::class)
class RecalculateSettingRulesTest {

    private fun openDialog(): CustomDialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefNavigationRecalculate()
        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()
        return dialog.requireDialog() as CustomDialog
    }

    private fun CustomDialog.distance() = findViewById<DistanceInputLayout>(R.id.input_text_distance)!!.editText
    private fun CustomDialog.radio(id: Int) = findViewById<RadioButton>(id)!!

    private fun CustomDialog.close() {
        dismiss()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("RECALCULATE")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun distanceUnder25IsFlaggedAndStoredAs25() {
        val d = openDialog()
        d.radio(R.id.radio_button_auto_target).performClick()
        d.distance().setText("10")
        assertNotNull(d.distance().error)
        d.close()
        assertEquals(25f, PrefNavigationRecalculate().autoDistance, 0f)

        val again = openDialog()
        again.distance().setText("40")
        assertNull(again.distance().error)
        again.close()
        assertEquals(40f, PrefNavigationRecalculate().autoDistance, 0f)
    }

    @Test
    fun modesStoredAsTheirButtonsAndReopened() {
        val d = openDialog()
        // stored defaults: no automatic recalculation (distance not usable), manual to the target
        assertTrue(d.radio(R.id.radio_button_auto_no).isChecked)
        assertFalse(d.findViewById<DistanceInputLayout>(R.id.input_text_distance)!!.isEnabled)
        assertTrue(d.radio(R.id.radio_button_manual_target).isChecked)
        assertEquals("", PrefNavigationRecalculate().getSummary().toString())

        d.radio(R.id.radio_button_auto_route).performClick()
        assertTrue(d.findViewById<DistanceInputLayout>(R.id.input_text_distance)!!.isEnabled)
        d.radio(R.id.radio_button_manual_route).performClick()
        d.close()

        val stored = PrefNavigationRecalculate()
        assertEquals(2, stored.autoMode)
        assertEquals(2, stored.manualMode)
        assertEquals(d.context.getString(R.string.pref_navigation_auto_recalculate_along), stored.getSummary().toString())

        val again = openDialog()
        assertTrue(again.radio(R.id.radio_button_auto_route).isChecked)
        assertTrue(again.radio(R.id.radio_button_manual_route).isChecked)
        again.radio(R.id.radio_button_auto_target).performClick()
        again.close()
        assertEquals(1, PrefNavigationRecalculate().autoMode)
        assertEquals(d.context.getString(R.string.pref_navigation_auto_recalculate_target),
            PrefNavigationRecalculate().getSummary().toString())
    }
}
