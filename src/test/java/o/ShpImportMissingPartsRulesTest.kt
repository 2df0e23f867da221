package o

import android.content.Intent
import android.widget.EditText
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A shapefile imported as a new layer from the layers screen (LayerImportActivity, its confirm)
 * with parts missing: without a dbf the layer gets no attributes of the file and every shape comes
 * in; a dbf with fewer rows than shapes leaves the last shapes without values; a null shape is
 * left out and counted in a warning that keeps the screen open until confirmed; a name whose
 * table name another layer holds is refused before anything is written.
 */
@RunWith(RobolectricTestRunner::class)
class ShpImportMissingPartsRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Test
    fun withoutDbfEveryShapeComesInWithoutAttributes() {
        val dir = tmp.newFolder("data")
        val shp = writePointShp(dir, "wells", listOf(14.42 to 50.08, 16.6 to 49.2))

        val screen = openImport(shp)
        val attributes = screen.viewModel.layer().shapeData()!!.getAttributes(false).map { it.getName() }
        assertEquals(emptyList<String>(), attributes)
        confirm(screen)

        assertTrue(screen.isFinishing)
        val items = features("wells")
        assertEquals(2, items.size)
        assertEquals(16.6, (items[1].geometry as MapContext).x, 1e-9)
    }

    @Test
    fun dbfShorterThanShapesLeavesTheLastShapeWithoutValues() {
        val dir = tmp.newFolder("data")
        val shp = writePointShp(dir, "wells", listOf(14.42 to 50.08, 16.6 to 49.2))
        writeDbf(File(dir, "wells.dbf"), "name", listOf("North"))

        val screen = openImport(shp)
        confirm(screen)

        assertTrue(screen.isFinishing)
        val items = features("wells")
        assertEquals(listOf("North", null), items.map { it.getValue("name") })
        assertEquals(49.2, (items[1].geometry as MapContext).y, 1e-9)
    }

    @Test
    fun nullShapeIsLeftOutAndCountedInAWarning() {
        val dir = tmp.newFolder("data")
        val shp = writePointShp(dir, "wells", listOf(14.42 to 50.08, null, 16.6 to 49.2))
        writeDbf(File(dir, "wells.dbf"), "name", listOf("North", "Gone", "South"))

        val screen = openImport(shp)
        confirm(screen)

        assertFalse(screen.isFinishing)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        assertEquals(listOf("North", "South"), features("wells").map { it.getValue("name") })
    }

    @Test
    fun nameWhoseTableIsTakenIsRefused() {
        val dir = tmp.newFolder("data")
        val shp = writePointShp(dir, "wells", listOf(14.42 to 50.08))
        val screen = openImport(shp)
        val taken = LayerScheme()
        taken.setIdColumn(ReservedColumn.ID.name)
        taken.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(app.LayerDb(id = "old_wells", layerId = "Old Wells", scheme = taken))

        nameField(screen).setText("old-wells")
        assertTrue(shadowOf(screen).clickMenuItem(MenuHelper.ITEM_CONFIRM))
        ShadowLooper.idleMainLooper()

        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.layer_name_already_exists), ShadowToast.getTextOfLatestToast())
        assertEquals(0, project.getDb().countItems(project.getLayerDb("old_wells")!!))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** The layers screen of an opened project starts the import of [shp], as its file picker does. */
    private fun openImport(shp: File): LayerImportActivity {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        project = ProjectManager.getInstance().createProject(null, "Water", "", 10)
        project.setOpened(true)
        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        LayerImportActivity.startImport(layers, project, shp.absolutePath)
        val started = shadowOf(layers).nextStartedActivity
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun nameField(screen: LayerImportActivity): EditText {
        val found = ArrayList<EditText>()
        fun walk(v: android.view.View) {
            if (v is EditText) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        return found.first()
    }

    /** The screen's confirm, waiting for the import running away from the main thread. */
    private fun confirm(screen: LayerImportActivity) {
        assertTrue(shadowOf(screen).clickMenuItem(MenuHelper.ITEM_CONFIRM))
        val end = System.currentTimeMillis() + 10_000
        while (screen.viewModel.importState().value !is app.TaskState.Done
                && screen.viewModel.importState().value !is app.TaskState.Failed
                && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        ShadowLooper.idleMainLooper()
    }

    private fun features(layerId: String): List<GeoItem> {
        val layer = project.getLayerDb(layerId)!!
        return ShpExport.loadFeatures(project.getDb(), layer, layer.getScheme()!!).map { it.item }
    }

    /** A point shapefile with a record for each of [points] (x to y); null is a null shape. */
    private fun writePointShp(dir: File, name: String, points: List<Pair<Double, Double>?>): File {
        val size = 100 + points.sumOf { if (it == null) 12 else 28 }
        val buf = ByteBuffer.allocate(size)
        buf.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, size / 2)
        buf.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 1)
        var pos = 100
        points.forEachIndexed { i, p ->
            buf.order(ByteOrder.BIG_ENDIAN).putInt(pos, i + 1).putInt(pos + 4, if (p == null) 2 else 10)
            buf.order(ByteOrder.LITTLE_ENDIAN)
            if (p == null) {
                buf.putInt(pos + 8, 0)
                pos += 12
            } else {
                buf.putInt(pos + 8, 1).putDouble(pos + 12, p.first).putDouble(pos + 20, p.second)
                pos += 28
            }
        }
        return File(dir, "$name.shp").apply { writeBytes(buf.array()) }
    }

    /** A dbf with one text field [field] (10 wide) and a record for each of [values]. */
    private fun writeDbf(file: File, field: String, values: List<String>) {
        val header = 32 + 32 + 1
        val record = 1 + 10
        val buf = ByteBuffer.allocate(header + record * values.size + 1).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(0, 3)
        buf.putInt(4, values.size)
        buf.putShort(8, header.toShort())
        buf.putShort(10, record.toShort())
        field.toByteArray().forEachIndexed { i, b -> buf.put(32 + i, b) }
        buf.put(32 + 11, 'C'.code.toByte())
        buf.put(32 + 16, 10)
        buf.put(64, 0x0D)
        values.forEachIndexed { r, v ->
            val at = header + r * record
            buf.put(at, ' '.code.toByte())
            v.padEnd(10).toByteArray().forEachIndexed { i, b -> buf.put(at + 1 + i, b) }
        }
        buf.put(header + record * values.size, 0x1A)
        file.writeBytes(buf.array())
    }
}
