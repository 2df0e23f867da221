package o

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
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
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * A project with a point layer and a feature exported as a ZIP from its row's menu on the
 * projects screen (the main screen's projects action 10301); the archive holds the project file
 * and its database. The project is removed and the archive, as the file picker answers the
 * list's project import, is imported back: the same layer with the same feature.
 */
@RunWith(RobolectricTestRunner::class)
class ExportProjectZipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectExportedAsZipAndImportedBack() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a project with a point layer of one tree, closed (its project file saved)
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        val item = GeoItem()
        item.setValue("name", "Apple")
        item.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, item))
        project.closeProject(true)
        val dirName = project.projectDir.name
        val dbName = project.getDb().getFile().name

        // the projects screen, the project's row menu, "Export project", the dialog's export button
        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
        rowWithText(laidOut(list.requireView().findViewById(R.id.list_view)), "Orchard")
            .findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        rowWithText(menu, activity.getString(R.string.project_export)).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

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
        val archive = File(tmp.root, "Orchard.zip")
        zip!!.copyTo(archive)
        val names = ZipFile(archive).use { z -> z.entries().toList().map { it.name } }
        assertTrue(names.toString(), names.contains("config.lb") && names.contains(dbName))

        // the project goes; the archive, picked for the list's project import, comes back
        manager.removeProject(project)
        assertNull(manager.findByName(dirName))
        EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(12055, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(archive))))
        idle()

        val imported = manager.findByName(dirName)
        assertNotNull(imported)
        val layerBack = imported!!.getLayerDb("trees")
        assertEquals("Trees", layerBack.getTitle())
        imported.setOpened(true)
        assertEquals(1, imported.countItems(layerBack, null))
        val loaded = imported.getDb().loadItem(layerBack, item.id)!!
        assertEquals("Apple", loaded.getValue("name"))
        assertEquals(14.42, loaded.geometry!!.coordinates()[0].x, 1e-9)
        imported.closeProject(false)
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun rowWithText(list: RecyclerView, text: String): View {
        fun shows(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) })
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }
    }
}
