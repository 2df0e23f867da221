package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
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
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A project ZIP (the project's folder: config.lb and its database) imported on the projects screen
 * (the main screen's projects action 10301) by its add menu's "Import project" (shown by
 * param_enable_import_project_zip): the file picker's answer brings the project back with its
 * layer and feature.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectImportZipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectZipImportedFromAddMenu() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a project with a point layer of one tree, packed as the ZIP export packs it, then gone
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
        val archive = File(tmp.root, "Orchard.zip")
        ZipOutputStream(archive.outputStream()).use { zip ->
            for (f in project.projectDir.listFiles()!!.filter { it.isFile }) {
                zip.putNextEntry(ZipEntry(f.name))
                f.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        manager.removeProject(project)
        assertNull(manager.findByName(dirName))

        // the projects screen, its add menu, "Import project": the file picker, which answers the archive
        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val menu = activity.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        fun label(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(R.string.project_import)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { label(g.getChildAt(it)) } }
        label(menu)!!.performClick()
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(archive)))
        idle()

        val imported = manager.findByName(dirName)
        assertNotNull(imported)
        val layerBack = imported!!.getLayerDb("trees")
        assertEquals("Trees", layerBack.getTitle())
        imported.setOpened(true)
        val loaded = imported.getDb().loadItem(layerBack, item.id)!!
        assertEquals("Apple", loaded.getValue("name"))
        imported.closeProject(false)
    }
}
