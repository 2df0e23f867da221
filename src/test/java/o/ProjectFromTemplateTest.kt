package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.TemplateExporter
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A new project from a template on the projects screen (the main screen's projects action 10301):
 * its add menu's "New project from template" (param_enable_import_project_template) opens the file
 * picker; the picked template opens the new project's editor named after it; confirmed, the
 * project's folder is made and the project is listed under the template's name. Its opening, where
 * the template's layers would be added, stops when the project database opens (the hidden lookup in
 * app.SpatialiteUtils.logQuery, the stop `ProjectOpenTest` keeps).
 */
@RunWith(RobolectricTestRunner::class)
class ProjectFromTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun pickedTemplateMakesProjectNamedAfterIt() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a template written from a project, as its row's "export as template" writes it; its project goes
        val plots = manager.createProject(null, "Plots", "", 10)
        plots.closeProject(true)
        val template = File(tmp.root, "Survey.xml")
        assertTrue(TemplateExporter.export(plots, template).isSuccess)
        manager.removeProject(plots)

        // the projects screen, its add menu, "New project from template": the picker answers the template
        assertTrue(MenuRegistry.open(10301, main))
        val list = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val menu = list.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        findText(menu, list.getString(R.string.new_project_from_template))!!.performClick()
        idle()
        val picker = shadowOf(list).nextStartedActivityForResult
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(template)))
        idle()

        // the projects screen again, with the editor of the new project named after the template: confirm
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(3, intent.getIntExtra("mode", 0))
        val screen = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get()
        idle()
        val editor = screen.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment
        findText(editor.requireView(), screen.getString(R.string.confirm))!!.performClick()
        idle()

        // the project "Survey" is made in its own folder and listed
        val made = manager.sorted(ProjectsManager.SortOrder.BY_NAME)
        assertEquals(listOf("Survey"), made.map { it.name })
        assertTrue(made.single().file.isDirectory)
    }

    private fun findText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
}
