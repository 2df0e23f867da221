package o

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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.sql.DriverManager
import java.util.zip.ZipFile

/**
 * An opened project with a point layer exported to QGIS from its row's menu on the projects
 * screen (the main screen's projects action 10301): the packed QGIS project holds a .qgs file that
 * names the layer and its table in the project's database, and that database holds the features.
 */
@RunWith(RobolectricTestRunner::class)
class ExportProjectQgisTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectExportedToQgisFromListMenu() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))
            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, "GEOGCS[\"WGS 84\"]", "+proj=longlat +datum=WGS84 +no_defs")
            override fun findByName(name: String): CrsEntity? = null
            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // an opened project with a point layer of two trees
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        for ((name, lon) in listOf("Apple" to 14.42, "Pear" to 14.43)) {
            val item = GeoItem()
            item.setValue("name", name)
            item.geometry = MapContext(Coordinate(lon, 50.08))
            assertTrue(project.insertItem(layer, item))
        }

        // the projects screen, the project's row menu, "Export to QGIS", the dialog's export button
        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
        rowWithText(laidOut(list.requireView().findViewById(R.id.list_view)), "Orchard")
            .findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        rowWithText(menu, activity.getString(R.string.qgis_export)).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        val exportDir = File(project.projectDir, "export/qgis")
        var zip: File? = null
        // the files are written by a worker thread; the export dialog closes once they are whole
        for (i in 0 until 600) {
            idle()
            zip = exportDir.listFiles { f -> f.name.endsWith(".zip") }?.firstOrNull()
            if (zip != null && ShadowDialog.getLatestDialog() !== dialog && !dialog.isShowing) break
            Thread.sleep(25)
        }
        assertNotNull("no archive in $exportDir", zip)

        ZipFile(zip!!).use { z ->
            val qgs = z.entries().toList().first { it.name.endsWith(".qgs") }
            val text = z.getInputStream(qgs).reader().readText()
            assertTrue(text, text.contains("<layername>Trees</layername>"))
            val dbName = project.getDb().getFile().name
            assertTrue(text, text.contains("dbname='./$dbName' table='trees'"))

            // the layer's data file holds its features
            val db = tmp.newFile("export.sqlite")
            z.getInputStream(z.getEntry(dbName)).use { input -> db.outputStream().use { input.copyTo(it) } }
            DriverManager.getConnection("jdbc:sqlite:" + db.absolutePath).use { c ->
                val rs = c.createStatement().executeQuery("SELECT name FROM trees ORDER BY name")
                val names = ArrayList<String>()
                while (rs.next()) names.add(rs.getString(1))
                assertEquals(listOf("Apple", "Pear"), names)
            }
        }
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
