package o

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageButton
import app.BasicTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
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
import org.robolectric.shadows.ShadowLooper

/**
 * A layer renamed on the basics page of the layer screen (LayerImportActivity in display mode,
 * opened as the layers screen opens a layer's row; its basic tab holds o.LayerBasicsFragment):
 * the project's stored layer has the new name.
 */
@RunWith(RobolectricTestRunner::class)
class LayerSettingsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layerRenamedOnBasicsPageIsStored() {
        val root = tmp.newFolder("root")
        o.AppInfo.rootDir = root.absolutePath
        Robolectric.buildActivity(com.dradenia.locus.gis.core.MainActivityGis::class.java).setup()
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))

        // a tap on the layer's row of the layers screen opens the layer's screen; its first tab is the basics page
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        val list = layers.findViewById<RecyclerView>(R.id.recycler_view_layers)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        list.findViewHolderForAdapterPosition(project.layers.indexOfFirst { it.getId() == "trees" })!!
                .itemView.performClick()
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java,
                shadowOf(layers).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<BasicTabFragment>().single()
        val basics = tab.childFragmentManager.findFragmentById(R.id.basics_fragment_container) as LayerBasicsFragment
        val name = basics.requireView().findViewById<EditText>(R.id.edit_text_name)
        assertEquals("Trees", name.text.toString())

        // edit, type the new name, confirm
        val edit = basics.requireView().findViewById<ImageButton>(R.id.image_button_edit_name)
        edit.performClick()
        assertTrue(name.isEnabled)
        name.setText("Oaks")
        edit.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Oaks", project.getLayerDb("trees").getTitle())
        val stored = root.walkTopDown().filter { it.name == "config.lb" }.map { it.readText() }.toList()
        assertTrue(stored.toString(), stored.any { it.contains("Oaks") })
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
