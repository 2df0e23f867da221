package com.dradenia.locus.gis.features.export.layer

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import common.CustomDialog
import o.AttributeType
import o.Coordinate
import o.GeoItem
import o.GeometryType
import o.LayerScheme
import o.LayersActivity
import o.MapContext
import o.Project
import o.ProjectManager
import o.ProjectsManager
import o.SchemeAttribute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The names of a layer export of several layers (`ExportLayerDialogBase.validateName` and
 * `buildExportName`, in the dialogs opened on the layers screen): the SHP dialog shows the name
 * field for them and refuses it empty with the empty name warning, writing nothing; the template
 * dialog hides it, and each file is named after its layer's title with the characters not allowed
 * in file names replaced.
 */
@RunWith(RobolectricTestRunner::class)
class LayerExportNameRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project
    private lateinit var layers: LayersActivity

    @Test
    fun severalLayersWithoutTheNameBaseAreRefused() {
        open()
        val dir = tmp.newFolder("shp")
        ExportShpDialog.show(layers, project, listOf("trees", "paths"), dir.absolutePath, false, false)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertEquals("", dialog.findViewById<EditText>(R.id.edit_text_name)!!.text.toString())
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        for (i in 0 until 20) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(layers.getString(R.string.empty_name_warning), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        assertEquals(emptyList<String>(), dir.list()!!.toList())
    }

    @Test
    fun severalLayersAreNamedAfterTheirSafeTitles() {
        open()
        ExportTemplateDialog.show(layers, project, listOf("trees", "paths"))
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        val dir = File(o.AppInfo.getRootDir(), "templates")
        // the files are written by a worker thread; the export dialog closes once they are whole
        waitFor { File(dir, "Trees.xml").length() > 0 && File(dir, "Paths_ old.xml").length() > 0 && !dialog.isShowing }
        assertEquals(setOf("Trees.xml", "Paths_ old.xml"), dir.list()!!.toSet())
        val read = LayerDb().apply { read(File(dir, "Paths_ old.xml").readBytes()) }
        assertEquals("Paths: old", read.getTitle())
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** An opened project with the point layers "Trees" and "Paths: old", and its layers screen. */
    private fun open() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        tearDown()
        project = ProjectManager.getInstance().createProject(null, "Park", "", 10)
        project.setOpened(true)
        for ((id, title) in listOf("trees" to "Trees", "paths" to "Paths: old")) {
            val scheme = LayerScheme()
            scheme.setIdColumn(ReservedColumn.ID.name)
            scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
            scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
            scheme.setCrsId(4326)
            val layer = LayerDb(id = id, layerId = title, scheme = scheme)
            project.getDb().refreshLayer(layer)
            project.updateLayerDb(layer)
            val item = GeoItem()
            item.setValue("name", "Oak")
            item.geometry = MapContext(Coordinate(14.42, 50.08))
            assertTrue(project.insertItem(layer, item))
        }
        val context = RuntimeEnvironment.getApplication()
        layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(done())
    }
}
