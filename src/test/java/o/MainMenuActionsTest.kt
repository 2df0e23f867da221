package o

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's menu action "layers" (10303), registered by the application at its start, is
 * found by its ID; with no project opened (none can be: a project's opening stops where
 * `ProjectOpenTest` shows) it shows "No active project", and the dialog's Projects button opens
 * the projects screen.
 */
@RunWith(RobolectricTestRunner::class)
class MainMenuActionsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layersActionWithoutProjectShowsNoActiveProjectAndOpensProjects() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(activity)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        assertNull(ProjectManager.getInstance().getActiveProject())

        assertTrue(MenuRegistry.open(10303, activity))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(withText(dialog.window!!.decorView, activity.getString(R.string.no_project_active)))

        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ProjectsActivity::class.java.name, shadow.nextStartedActivity?.component?.className)
    }

    private fun withText(v: View, text: String): Boolean {
        if (v is TextView && v.text.toString() == text) return true
        if (v is ViewGroup) for (i in 0 until v.childCount) if (withText(v.getChildAt(i), text)) return true
        return false
    }

    // the projects the main screen made go, as for a next test (a second project would be past the free limit)
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
