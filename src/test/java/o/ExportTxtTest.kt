package o

import android.content.DialogInterface
import android.os.Looper
import app.ExportTxtDialog
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * An opened project with a point layer of two features exported to TXT by the project TXT export
 * dialog (`ExportTxtDialog.exportProject` on the main screen, as the first commit's project menu
 * starts it): the layer's text file holds a line of each feature with its attributes.
 */
@RunWith(RobolectricTestRunner::class)
class ExportTxtTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectLayerExportedToTxt() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        tearDown()

        // an opened project with a point layer of two trees with a name and a height
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        for ((name, height) in listOf("Apple" to "4", "Pear" to "7")) {
            val item = GeoItem()
            item.setValue("name", name)
            item.setValue("height", height)
            item.geometry = MapContext(Coordinate(14.42, 50.08))
            assertTrue(project.insertItem(layer, item))
        }

        // the TXT export dialog of the project, its export button
        ExportTxtDialog.exportProject(main, project)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        val file = File(project.projectDir, "export/csv_topo/Trees.txt")
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            if (file.exists() && ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing) break
            Thread.sleep(25)
        }
        assertTrue("no export in ${file.parentFile?.list()?.toList()}", file.exists())

        val lines = file.readLines()
        assertEquals(listOf("ID", "X", "Y", "name", "height"), lines[0].split("\t"))
        val rows = lines.drop(1).map { it.split("\t") }
        assertEquals(listOf(listOf("Apple", "4"), listOf("Pear", "7")), rows.map { it.subList(3, 5) })
        assertNotNull(rows.first()[1].toDoubleOrNull())
    }
}
