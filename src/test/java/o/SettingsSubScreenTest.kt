package o

import android.widget.CheckBox
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.dialogs.PrefGcAfterLogAction
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The settings dialog of the actions after a geocache log, opened from the main screen as a
 * preference opens its dialog (bound to its setting and shown under the setting's key): the "hide"
 * box ticked there is stored when the dialog closes and is read back by a new instance.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSubScreenTest {

    private val keys = listOf("KEY_B_GC_AFTER_LOG_HIDE", "KEY_B_GC_AFTER_LOG_MOVE_TO",
        "KEY_L_GC_AFTER_LOG_MOVE_TO_FOLDER", "KEY_B_GC_AFTER_LOG_START_GUIDE")

    @Test
    fun settingChangedInSubScreenIsStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val pref = PrefGcAfterLogAction()
        assertFalse(pref.hideAfterLog)

        val dialog = pref.dialogFor(main) as PrefDialogUi<*>
        dialog.bind(pref, null)
        dialog.show(main.supportFragmentManager, pref.key)
        ShadowLooper.idleMainLooper()

        dialog.requireDialog().findViewById<CheckBox>(R.id.checkbox_hide).performClick()
        dialog.requireDialog().dismiss()
        ShadowLooper.idleMainLooper()

        assertTrue(AppSettings.getBoolean("KEY_B_GC_AFTER_LOG_HIDE", false))
        assertTrue(PrefGcAfterLogAction().hideAfterLog)
    }

    @After
    fun tearDown() {
        AppSettings.sharedPreferences.edit().apply { keys.forEach { remove(it) } }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
