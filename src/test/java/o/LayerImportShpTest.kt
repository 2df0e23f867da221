package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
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
import org.robolectric.shadows.ShadowLooper

/**
 * A shapefile written by the layer export (ShpExport) is imported into the open project from the
 * layers screen: its "add layer" menu's SHP entry opens the file picker, the picked file opens the
 * layer import screen, and its confirm makes a new layer with the same features and attributes.
 */
@RunWith(RobolectricTestRunner::class)
class LayerImportShpTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun exportedShapefileImportsAsNewLayer() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, WGS84_WKT, "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)

        // a layer of the project exported to trees.shp
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addAttribute(SchemeAttribute("count", "Count", AttributeType.INTEGER))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val source = LayerDb(id = "source", layerId = "Source", scheme = scheme)
        project.getDb().refreshLayer(source)
        addTree(project, source, "Oak", 21.5, 3, 14.42, 50.08)
        addTree(project, source, "Lípa", 12.25, 7, 16.6, 49.2)
        val dir = tmp.newFolder("export")
        val exported = ShpExport(project, dir).export(source, "trees", 4326, object : Project.ProgressListener {
            override fun onMessage(msg: String) {}

            override fun onProgress(progress: Int) {}
        })
        assertTrue(exported.message.toString(), exported.isSuccess)

        // layers screen: add layer, "import SHP" entry opens the file picker
        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        layers.findViewById<View>(R.id.fab_add_layer).performClick()
        val menu = findRecycler((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 800, 2000)
        menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(layers).nextStartedActivityForResult
        assertEquals(12049, picker.requestCode)

        // the picker hands back trees.shp: the import screen opens for it
        shadowOf(layers).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(java.io.File(dir, "trees.shp"))))
        ShadowLooper.idleMainLooper()
        val importIntent = shadowOf(layers).nextStartedActivity
        assertEquals(LayerImportActivity::class.java.name, importIntent.component!!.className)

        val screen = Robolectric.buildActivity(LayerImportActivity::class.java, importIntent).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("name", "height", "count"),
                screen.viewModel.layer().shapeData()!!.getAttributes(false).map { it.getName() })

        // confirm: the layer is imported and the screen closes
        assertTrue(shadowOf(screen).clickMenuItem(MenuHelper.ITEM_CONFIRM))
        val end = System.currentTimeMillis() + 10_000
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(screen.isFinishing)

        val imported = project.getLayerDb("trees")
        assertNotNull(imported)
        assertTrue(project.layers.contains(imported))
        val items = ShpExport.loadFeatures(project.getDb(), imported!!, imported.getScheme()!!).map { it.item }
        assertEquals(2, items.size)
        assertEquals("Oak", items[0].getValue("name"))
        assertEquals(21.5, (items[0].getValue("height") as Number).toDouble(), 1e-9)
        assertEquals(3, (items[0].getValue("count") as Number).toInt())
        assertEquals(14.42, (items[0].geometry as MapContext).x, 1e-9)
        assertEquals(50.08, (items[0].geometry as MapContext).y, 1e-9)
        assertEquals("Lípa", items[1].getValue("name"))
        assertEquals(7, (items[1].getValue("count") as Number).toInt())
        assertEquals(49.2, (items[1].geometry as MapContext).y, 1e-9)
    }

    // the project goes, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun addTree(project: Project, layer: LayerDb, name: String, height: Double, count: Int,
                        lon: Double, lat: Double) {
        val item = GeoItem()
        item.setValue("name", name)
        item.setValue("height", height)
        item.setValue("count", count)
        item.geometry = MapContext(Coordinate(lon, lat))
        assertTrue(project.insertItem(layer, item))
    }

    private fun findRecycler(v: View): RecyclerView {
        if (v is RecyclerView) return v
        if (v is android.view.ViewGroup) {
            for (i in 0 until v.childCount) {
                try {
                    return findRecycler(v.getChildAt(i))
                } catch (e: NoSuchElementException) {
                    // look further
                }
            }
        }
        throw NoSuchElementException()
    }

    private companion object {
        const val WGS84_WKT = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]]," +
                "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]"
    }
}
