package o

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment
import common.CustomDialog
import common.IconNameInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A project's settings as the projects screen opens them (its row menu's "Edit project"): the
 * name changed and confirmed is stored with the project; then the project deleted from its row
 * menu is gone from the list and from the disk.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectSettingsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectRenamedInSettingsThenDeletedFromRowMenu() {
        // the main screen, its projects action (10301) and the projects screen it starts
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        val project = manager.createProject(null, "Old plots", "", 10)
        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment

        // the row menu's "Edit project": the project's settings
        rowMenu(list, "Old plots", activity.getString(R.string.edit_project))
        val editor = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment
        val name = editor.requireView().findViewById<IconNameInput>(R.id.input_text_layout_icon_name)
        assertEquals("Old plots", name.textView.text.toString())
        name.setText("Tree plots")
        withText(editor.requireView(), activity.getString(R.string.confirm)).performClick()
        idle()

        // back on the list; the project read again from its folder has the new name
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is ListOfProjectsFragment)
        manager.reloadProjects()
        val stored = manager.findById(project.id)
        assertNotNull(stored)
        assertEquals("Tree plots", stored!!.name)
        val dir = stored.projectDir
        assertTrue(java.io.File(dir, "config.lb").exists())

        // the row menu's "Delete project", confirmed: gone from the list and the disk
        list.reload()
        rowMenu(list, "Tree plots", activity.getString(R.string.delete_project))
        (ShadowDialog.getLatestDialog() as CustomDialog).buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertNull(manager.findById(project.id))
        assertFalse(dir.exists())
        val rows = laidOut(list.requireView().findViewById(R.id.list_view))
        assertTrue((0 until rows.childCount).none { withTextOrNull(rows.getChildAt(it), "Tree plots") != null })
    }

    @Test
    fun settingsRowsShowPoleHeightAndMinAccuracySettings() {
        // the global pole height and minimal accuracy, as the settings screen stores them
        val ctx = RuntimeEnvironment.getApplication()
        val accuracyKey = ctx.getString(R.string.KEY_F_MIN_VALID_ACCURACY)
        AppSettings.put("KEY_S_POLE_HEIGHT", "1.5")
        AppSettings.put(accuracyKey, "3")
        try {
            val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
            val shadow = shadowOf(main)
            while (shadow.nextStartedActivity != null) {
                // skip what the screen started by itself
            }
            for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
            manager.createProject(null, "Survey", "", 10)
            assertTrue(MenuRegistry.open(10301, main))
            val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
            idle()
            val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
            rowMenu(list, "Survey", activity.getString(R.string.edit_project))
            val editor = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment

            // the editor's settings rows read them through PreferenceDefinitions
            assertEquals(common.UnitFormatters.length.format(1.5),
                rowValue(editor.requireView(), activity.getString(R.string.pole_height)))
            assertEquals(common.UnitFormatters.length.format(3.0),
                rowValue(editor.requireView(), activity.getString(R.string.min_valid_accuracy)))
        } finally {
            AppSettings.put("KEY_S_POLE_HEIGHT", null)
            AppSettings.put(accuracyKey, null)
        }
    }

    // the value shown beside the title [title] in its settings row
    private fun rowValue(root: View, title: String): String {
        val row = withText(root, title).parent as ViewGroup
        return (row.getChildAt(row.childCount - 1) as TextView).text.toString()
    }

    // the entry [entry] of the row menu of the project row showing [row]
    private fun rowMenu(list: ListOfProjectsFragment, row: String, entry: String) {
        val rows = laidOut(list.requireView().findViewById(R.id.list_view))
        val rowView = (0 until rows.childCount).map { rows.getChildAt(it) }.first { withTextOrNull(it, row) != null }
        rowView.findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { withTextOrNull(it, entry) != null }.performClick()
        idle()
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun withText(v: View, text: String): View = withTextOrNull(v, text) ?: error("no view shows $text")

    private fun withTextOrNull(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) withTextOrNull(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
