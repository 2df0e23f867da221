package o

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.BasicTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The name a layer's basics page (`LayerBasicsFragment`, on the layer screen opened from the
 * layers screen) accepts for a rename (`Project.isLayerNameUsed`): another data layer's name, in
 * any case, is refused with its message and a blank name too, the field staying in edit with the
 * layer's name unchanged; the layer's own name in other letters' case is accepted.
 */
@RunWith(RobolectricTestRunner::class)
class LayerNameRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project
    private lateinit var name: EditText
    private lateinit var edit: ImageButton

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        Robolectric.buildActivity(com.dradenia.locus.gis.core.MainActivityGis::class.java).setup()
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        for ((id, title) in listOf("trees" to "Trees", "oaks" to "Oaks")) {
            val scheme = LayerScheme()
            scheme.setIdColumn(ReservedColumn.ID.name)
            scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
            scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
            project.updateLayerDb(LayerDb(id = id, layerId = title, scheme = scheme))
        }

        // the layer's row on the layers screen opens its screen; the first tab is the basics page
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
        name = basics.requireView().findViewById(R.id.edit_text_name)
        edit = basics.requireView().findViewById(R.id.image_button_edit_name)
        edit.performClick()
        assertTrue(name.isEnabled)
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun confirm(typed: String) {
        name.setText(typed)
        edit.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun nameOfAnotherLayerIsRefusedInAnyCase() {
        confirm("OAKS")
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.layer_name_already_exists),
                ShadowToast.getTextOfLatestToast())
        assertTrue(name.isEnabled)
        assertEquals("Trees", project.getLayerDb("trees").getTitle())
        assertEquals("Oaks", project.getLayerDb("oaks").getTitle())
    }

    @Test
    fun blankNameIsRefused() {
        confirm("  ")
        assertTrue(name.isEnabled)
        assertEquals("Trees", project.getLayerDb("trees").getTitle())
    }

    @Test
    fun ownNameInOtherCaseIsAccepted() {
        confirm("TREES")
        assertFalse(name.isEnabled)
        assertEquals("TREES", project.getLayerDb("trees").getTitle())
    }
}
