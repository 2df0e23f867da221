package o

import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import common.CustomDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

/**
 * A data layer of the opened project exported from the layers screen through the per-layer
 * export dialogs: checked in the layers screen's multi-select dialog and exported from its export
 * menu: the SHP dialog's Export button writes a shapefile that reads back with the same features
 * and attributes; the KML dialog writes the layer's placemarks; the CSV dialog (shown by
 * param_enable_export_csv) the layer's points and values; the template dialog the layer's scheme.
 */
@RunWith(RobolectricTestRunner::class)
class LayerExportDialogsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerExportedThroughShpDialogReadsBack() {
        val (layers, project) = openLayersScreen()
        val dir = File(project.projectDir, "export")

        // the layers screen's multi-select action: check the layer, Export, "Export to SHP"
        val export = exportFromMenu(layers, project, R.string.export_shp)
        val shp = File(dir, "Trees.shp")
        // the files are copied into the folder one by one; the export dialog closes after the last
        waitFor { File(dir, "Trees.dbf").exists() && shp.exists() && !export.isShowing }

        val (shapes, type) = FileInputStream(shp).use {
            ShapeFileReader(it).parse(CoordinateConverter(), 2)
        }
        assertEquals(1, type)
        assertEquals(2, shapes.geometryCount)
        assertEquals(14.42, (shapes.getGeometryN(0) as MapContext).x, 1e-9)
        assertEquals(49.2, (shapes.getGeometryN(1) as MapContext).y, 1e-9)
        val charset = Charset.forName(File(dir, "Trees.cpg").readText())
        val reader = DbfReader(File(dir, "Trees.dbf").path, charset, false)
        assertEquals(2, reader.recordCount)
        assertEquals(listOf("name", "height"), (0 until reader.fieldCount).map { reader.getFieldName(it) })
        val first = reader.readRecord(0)
        assertEquals("Oak", reader.parseValue(first, 0))
        assertEquals(21.5, reader.parseValue(first, 1) as Double, 1e-9)
        assertEquals("Lípa", reader.parseValue(reader.readRecord(1), 0))
        reader.close()
    }

    @Test
    fun layerExportedThroughKmlDialog() {
        val (layers, project) = openLayersScreen()
        val dir = File(project.projectDir, "export")

        val export = exportFromMenu(layers, project, R.string.export_kml)
        val kml = File(dir, "Trees.kml")
        // the file is written by a worker thread; the export dialog closes once it is whole
        waitFor { kml.exists() && !export.isShowing }
        val text = kml.readText()
        assertTrue(text, text.contains("Oak") && text.contains("Lípa"))
        assertTrue(text, text.contains("14.42"))
    }

    @Test
    fun layerExportedThroughCsvDialogReadsBack() {
        val (layers, project) = openLayersScreen()
        val dir = File(project.projectDir, "export")

        val export = exportFromMenu(layers, project, R.string.export_csv)
        val csv = File(dir, "Trees.csv")
        // the file is written by a worker thread; the export dialog closes once it is whole
        waitFor { csv.length() > 0 && !export.isShowing }
        val layer = project.getLayerDb("source")
        assertEquals(listOf("X,Y,name,height", "14.42,50.08,Oak,21.5", "16.6,49.2,Lípa,12.25"),
                csv.readLines(layer.getEncoding()))
    }

    @Test
    fun layerExportedAsTemplate() {
        val (layers, project) = openLayersScreen()

        val export = exportFromMenu(layers, project, R.string.export_as_template)
        val template = File(o.AppInfo.getRootDir(), "templates/Trees.xml")
        // the file is written by a worker thread; the export dialog closes once it is whole
        waitFor { template.length() > 0 && !export.isShowing }
        val read = LayerDb().apply { read(template.readBytes()) }
        assertEquals("Trees", read.getTitle())
        assertEquals(listOf("name", "height"), read.getScheme()!!.getAttributes(false).map { it.getName() })
    }

    // the project goes, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** An opened project with a layer "Trees" of two features, and its layers screen. */
    private fun openLayersScreen(): Pair<LayersActivity, Project> {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, WGS84_WKT, "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        // projects left by other tests would count against an unpaid user's limit of projects
        tearDown()
        val project = ProjectManager.getInstance().createProject(null, "Park", "", 10)
        project.setOpened(true)

        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "source", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        addTree(project, layer, "Oak", 21.5, 14.42, 50.08)
        addTree(project, layer, "Lípa", 12.25, 16.6, 49.2)

        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        return layers to project
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        return list
    }

    // the layers screen's multi-select action: the layer checked, Export, the menu's entry [entry],
    // the export dialog's Export button; the export dialog is returned
    private fun exportFromMenu(layers: LayersActivity, project: Project, entry: Int): CustomDialog {
        layers.onOptionsItemSelected(RoboMenuItem(Menu.NONE))
        ShadowLooper.idleMainLooper()
        val select = ShadowDialog.getLatestDialog() as CustomDialog
        val list = laidOut(select.findViewById<RecyclerView>(com.dradenia.locus.core.gis.R.id.list_view)!!)
        list.findViewHolderForAdapterPosition(project.layers.indexOfFirst { it.getId() == "source" })!!
                .itemView.performClick()
        select.window!!.decorView.findViewWithTag<View>(1).performClick()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        val text = layers.getString(entry)
        fun shows(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
                (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) })
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { shows(it) }.performClick()
        return pressExport()
    }

    private fun pressExport(): CustomDialog {
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        return dialog
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(done())
    }

    private fun addTree(project: Project, layer: LayerDb, name: String, height: Double,
                        lon: Double, lat: Double) {
        val item = GeoItem()
        item.setValue("name", name)
        item.setValue("height", height)
        item.geometry = MapContext(Coordinate(lon, lat))
        assertTrue(project.insertItem(layer, item))
    }

    private companion object {
        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
