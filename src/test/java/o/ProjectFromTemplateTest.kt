package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import app.TemplateExporter
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * picker; the picked template opens the new project's editor named after it, which lists the
 * layers of the templates folder (param_project_new_layers_from_template); confirmed, the new
 * project holds the template's layer with its title and attributes.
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
    fun newProjectFromPickedTemplateHoldsItsLayer() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a template of a project with a point layer in the templates folder; its project goes
        val plots = manager.createProject(null, "Plots", "", 10)
        plots.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        plots.getDb().refreshLayer(layer)
        plots.updateLayerDb(layer)
        val template = File(File(tmp.root, "templates").apply { mkdirs() }, "Survey.xml")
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

        // the projects screen again, with the editor of the new project named after the template
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(3, intent.getIntExtra("mode", 0))
        val screen = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get()
        idle()
        val editor = screen.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment
        val templates = editor.requireView().findViewById<RecyclerView>(R.id.recycler_view_templates)
        templates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        templates.layout(0, 0, 1080, templates.measuredHeight)
        // the template's layer row, named by its file and checked
        assertNotNull(findText(templates, "Survey.xml"))
        findText(editor.requireView(), screen.getString(R.string.confirm))!!.performClick()
        for (i in 0 until 300) {
            idle()
            if (manager.findByName("Survey")?.layers?.any { it.getId() == "trees" } == true) break
            Thread.sleep(25)
        }

        val created = manager.findByName("Survey")
        assertNotNull(created)
        val added = created!!.layers.first { it.getId() == "trees" } as LayerDb
        assertEquals("Trees", added.getTitle())
        assertEquals(listOf("name"), added.getScheme()!!.getAttributes(false).map { it.getName() })
    }

    private fun findText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
}
