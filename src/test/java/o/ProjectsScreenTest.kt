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
import org.junit.Assert.assertNotNull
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
import java.io.File
import java.util.zip.ZipFile

/**
 * The projects screen as the main screen's projects menu action (10301) opens it: a new project
 * is made through its editor and listed (its opening stops when the project database opens, the
 * stop `ProjectOpenTest` keeps); a project is exported as a ZIP archive from its row's menu in the
 * list through the export dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsScreenTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        // an empty projects folder
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    // the projects the tests and the main screen made go, as for a next test
    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    /** The main screen, its projects menu action and the projects screen it starts. */
    private fun openProjectsFromMainScreen(prepare: () -> Unit = {}): ProjectsActivity {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        // the main screen's own projects go: the list starts empty
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        prepare()

        assertTrue(MenuRegistry.open(10301, main))
        val intent = shadow.nextStartedActivity
        assertEquals(ProjectsActivity::class.java.name, intent?.component?.className)
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    @Test
    fun projectsMenuOpensListAndEditorMakesNewProject() {
        val activity = openProjectsFromMainScreen()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is ListOfProjectsFragment)

        // the list's add menu, its entry "New project", opens the editor of a new project
        addMenuEntry(activity, activity.getString(R.string.new_project))
        idle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment
        editor.requireView().findViewById<IconNameInput>(R.id.input_text_layout_icon_name).setText("Tree survey")

        // confirm the editor with its confirm button (in the row below its content)
        fun confirm(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(R.string.confirm)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { confirm(g.getChildAt(it)) } }
        confirm(editor.requireView())!!.performClick()
        idle()

        // the new project is made and listed
        assertEquals(listOf("Tree survey"), manager.sorted(ProjectsManager.SortOrder.BY_NAME).map { it.name })
    }

    @Test
    fun projectExportedAsZipFromListMenu() {
        lateinit var project: Project
        val activity = openProjectsFromMainScreen { project = manager.createProject(null, "Old plots", "", 10) }
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment

        // the project's row menu, its entry "export as ZIP": the export dialog, its export button
        val rows = laidOut(list.requireView().findViewById(R.id.list_view))
        rowWithText(rows, "Old plots").findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        rowWithText(menu, activity.getString(R.string.project_export)).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // the export and the upload run in the background; the archive lands in the project's
        // export folder
        val exportDir = File(project.projectDir, "export")
        var zip: File? = null
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            zip = exportDir.listFiles { f -> f.name.endsWith(".zip") }?.firstOrNull()
            if (zip != null && ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing) break
            Thread.sleep(25)
        }
        assertNotNull("no archive in $exportDir", zip)
        assertTrue(zip!!.name, zip.name.contains("Old"))

        // the archive holds the project's files, its state file among them
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } }
        assertTrue(names.toString(), names.any { it.endsWith("config.lb") })
    }

    // the list with its rows made, as on a screen
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    // the row of [list] that shows [text]
    private fun rowWithText(list: RecyclerView, text: String): View {
        fun shows(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) })
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }
    }

    // the list's add menu opened, its entry [text] clicked
    private fun addMenuEntry(activity: ProjectsActivity, text: String) {
        val menu = activity.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        fun label(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { label(g.getChildAt(it)) } }
        label(menu)!!.performClick()
    }
}
