package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import app.TemplateExporter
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
 * A project template (as the project template export writes it) taken into the open project from
 * the layers screen: its "add layer" menu's template entry opens the file picker, and the picked
 * template adds its data layer with the layer's title and attributes.
 */
@RunWith(RobolectricTestRunner::class)
class LayerTemplateImportTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun projectTemplateAddsItsLayer() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        tearDown()
        val manager = ProjectManager.getInstance()
        val plots = manager.createProject(null, "Plots", "", 10)
        plots.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        plots.getDb().refreshLayer(layer)
        plots.updateLayerDb(layer)
        val template = File(tmp.newFolder("templates"), "Plots_project.xml")
        assertTrue(TemplateExporter.export(plots, template).isSuccess)
        // the template's project goes: beyond an unpaid user's limit of projects one may only be exported
        manager.removeProject(plots)

        val park = manager.createProject(null, "Park", "", 10)
        park.setOpened(true)
        assertTrue(park.layers.none { it.getId() == "trees" })

        // layers screen: add layer, "new layers from template" opens the file picker
        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        layers.findViewById<View>(R.id.fab_add_layer).performClick()
        val menu = findRecycler((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 800, 2000)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(layers).nextStartedActivityForResult
        assertEquals(104, picker.requestCode)

        // the picker hands back the template: its layer is added to the open project
        shadowOf(layers).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(template)))
        ShadowLooper.idleMainLooper()
        val added = manager.openedProject()!!.layers.firstOrNull { it.getId() == "trees" } as LayerDb?
        assertNotNull(added)
        assertEquals("Trees", added!!.getTitle())
        assertEquals(listOf("name", "height"), added.getScheme()!!.getAttributes(false).map { it.getName() })
    }

    // the projects go, as for a next test
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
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
