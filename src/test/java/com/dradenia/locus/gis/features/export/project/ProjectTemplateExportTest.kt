package com.dradenia.locus.gis.features.export.project

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment
import common.CustomDialog
import o.AttributeType
import o.GeometryType
import o.LayerScheme
import o.MenuRegistry
import o.ProjectTemplates
import o.ProjectsActivity
import o.ProjectsManager
import o.SchemeAttribute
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

/**
 * A project exported as a template from its row's menu on the projects screen (the main screen's
 * projects action 10301, "Export as template", `ExportProjectTemplateDialog`): the template file
 * written into the templates folder is read back by the template reader with the project's data
 * layer, its title and attributes.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectTemplateExportTest {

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
    fun projectExportedAsTemplateReadsBack() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()
        val project = manager.createProject(null, "Old plots", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)

        // the projects screen, the project's row menu, its entry "Export as template"
        assertTrue(MenuRegistry.open(10301, main))
        val intent = shadow.nextStartedActivity
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get()
        idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
        val rows = laidOut(list.requireView().findViewById(R.id.list_view))
        rowWithText(rows, "Old plots").findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        rowWithText(menu, activity.getString(R.string.export_as_template)).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        // the template lands in the templates folder of the app's root folder
        val file = File(tmp.root, "templates/Old_plots_project.xml")
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            if (file.length() > 0 && ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing) break
            Thread.sleep(25)
        }
        assertTrue("no template $file", file.length() > 0)

        val template = ProjectTemplates.read(file)
        assertNotNull(template)
        assertEquals(1, template!!.items.size)
        val read = (template.items[0] as o.TemplateLayer).layer as LayerDb
        assertEquals("Trees", read.getTitle())
        assertEquals(listOf("name", "height"), read.getScheme()!!.getAttributes(false).map { it.getName() })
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
}
