package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import common.DistanceEditText
import o.AppSettings
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The Set of the off-route notification's dialog (`PrefNotifyNavigateTooFar`, on
 * `ASoundVibrateNotifyDialog.saveIfValid`): a distance left empty or of 0 and a beep count of 0
 * (with a valid distance) keep the dialog open and store nothing; a repeat typed with its box
 * unchecked is stored as no repeat.
 */
@RunWith(RobolectricTestRunner::class)
class NotifyDistanceRulesTest {

    private fun openDialog(): CustomDialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefNotifyNavigateTooFar()
        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()
        return dialog.requireDialog() as CustomDialog
    }

    private fun CustomDialog.distance(text: String) =
        findViewById<DistanceEditText>(R.id.edit_text_distance)!!.editText.setText(text)

    private fun CustomDialog.set() {
        getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun assertRefused(d: CustomDialog) {
        assertTrue(d.isShowing)
        assertNull(AppSettings.getString("KEY_F_NAVIGATION_NOTIFY_DISTANCE"))
        assertNull(AppSettings.getString("KEY_B_NAVIGATION_NOTIFY_TOO_FAR_ENABLED"))
        assertEquals(200f, PrefNotifyNavigateTooFar().distance, 0f)
    }

    @Test
    fun emptyDistanceRefused() {
        val d = openDialog()
        d.distance("")
        d.set()
        assertRefused(d)
    }

    @Test
    fun zeroDistanceRefused() {
        val d = openDialog()
        d.distance("0")
        d.set()
        assertRefused(d)
    }

    @Test
    fun beepCountOfZeroRefusedBeforeDistance() {
        val d = openDialog()
        d.findViewById<Spinner>(R.id.spinner_sound_source)!!.setSelection(1)
        d.findViewById<EditText>(R.id.edit_text_beep_count)!!.setText("0")
        d.distance("350")
        d.set()
        assertRefused(d)
        assertNull(AppSettings.getString("KEY_S_NAVIGATION_TOO_FAR_NOTIFY_SOUND_BEEP_COUNT"))
    }

    @Test
    fun repeatWithBoxUncheckedStoredAsNone() {
        val d = openDialog()
        d.findViewById<CheckBox>(R.id.checkbox_repeat_notify)!!.isChecked = false
        d.findViewById<EditText>(R.id.edit_text_repeat_notify)!!.setText("45")
        d.distance("350")
        d.set()

        assertFalse(d.isShowing)
        val stored = PrefNotifyNavigateTooFar()
        assertEquals(350f, stored.distance, 0.01f)
        assertEquals(0, stored.repeatSec)
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("NAVIGATION_NOTIFY") || k.contains("NAVIGATION_TOO_FAR")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
