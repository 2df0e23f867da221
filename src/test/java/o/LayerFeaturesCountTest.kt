package o

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
 * The basics page of the layer screen (opened as the layers screen opens a layer's row) shows the
 * number of the layer's stored features (param_show_features_count_in_layer_settings).
 */
@RunWith(RobolectricTestRunner::class)
class LayerFeaturesCountTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun basicsPageShowsFeaturesCount() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        Robolectric.buildActivity(com.dradenia.locus.gis.core.MainActivityGis::class.java).setup()
        tearDown()
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.getDb().refreshLayer(layer)
        project.updateLayerDb(layer)
        for ((name, lon) in listOf("Oak" to 14.42, "Lime" to 16.6, "Ash" to 15.0)) {
            val item = GeoItem()
            item.setValue("name", name)
            item.geometry = MapContext(Coordinate(lon, 50.0))
            assertTrue(project.insertItem(layer, item))
        }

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

        assertEquals(View.VISIBLE, basics.requireView().findViewById<View>(R.id.linear_layout_features_number).visibility)
        assertEquals("3", basics.requireView().findViewById<TextView>(R.id.text_features_number).text.toString())
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
