package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.LayerImportActivity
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
import java.io.File

/**
 * A CSV file imported into the open project from the layers screen: its "add layer" menu's CSV
 * entry opens the file picker, the picked file opens the layer import screen, and its confirm
 * makes a new point layer with the file's rows and their values.
 */
@RunWith(RobolectricTestRunner::class)
class LayerImportCsvTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun csvFileImportsAsNewLayer() {
        CrsHelper.getManager().repository = object : CrsRepository {
            override val all: List<CrsEntity> get() = listOfNotNull(findBySrid(4326))

            override fun findBySrid(srid: Int): CrsEntity? = if (srid != 4326) null else
                CrsEntity(4326, "WGS 84", "EPSG", 4326, "", "+proj=longlat +datum=WGS84 +no_defs")

            override fun findByName(name: String): CrsEntity? = null

            override fun proj4TextOf(srid: Int): String? = findBySrid(srid)?.proj4text
        }
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        tearDown()
        val project = ProjectManager.getInstance().createProject(null, "Cafes", "", 10)
        project.setOpened(true)
        val csv = File(tmp.newFolder("files"), "cafes.csv")
        csv.writeText("name,seats,X,Y\nU Mostu,24,14.42,50.08\nLípa,12,16.6,49.2\n")

        // layers screen: add layer, "import CSV" entry opens the file picker
        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        layers.findViewById<View>(R.id.fab_add_layer).performClick()
        val menu = findRecycler((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 800, 2000)
        menu.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(layers).nextStartedActivityForResult
        assertEquals(12054, picker.requestCode)

        // the picker hands back cafes.csv: the import screen opens for it
        shadowOf(layers).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        ShadowLooper.idleMainLooper()
        val importIntent = shadowOf(layers).nextStartedActivity
        assertEquals(LayerImportActivity::class.java.name, importIntent.component!!.className)
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java, importIntent).setup().get()
        ShadowLooper.idleMainLooper()

        // confirm: the layer is imported and the screen closes
        assertTrue(shadowOf(screen).clickMenuItem(MenuHelper.ITEM_CONFIRM))
        val end = System.currentTimeMillis() + 10_000
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(screen.isFinishing)

        val imported = project.getLayerDb("cafes")
        assertNotNull(imported)
        assertTrue(project.layers.contains(imported))
        val items = ShpExport.loadFeatures(project.getDb(), imported!!, imported.getScheme()!!).map { it.item }
        assertEquals(2, items.size)
        assertEquals("U Mostu", items[0].getValue("name"))
        assertEquals(24, items[0].getValue("seats").toString().toDouble().toInt())
        assertEquals(14.42, (items[0].geometry as MapContext).x, 1e-9)
        assertEquals(50.08, (items[0].geometry as MapContext).y, 1e-9)
        assertEquals("Lípa", items[1].getValue("name"))
        assertEquals(49.2, (items[1].geometry as MapContext).y, 1e-9)
    }

    // the project goes, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
        CrsHelper.getManager().repository = null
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
}
