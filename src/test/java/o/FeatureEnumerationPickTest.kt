package o

import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A feature with an enumeration attribute, opened on the feature screen as the code opens it: in
 * edit mode the enumeration row opens the picker (EnumerationSelectionFragment) with the values
 * the layer's column holds, a value is picked, saved with Save and read back from the layer's table.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureEnumerationPickTest {

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
    }

    @Test
    fun enumerationValuePickedAndSaved() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()

        // a layer of trees with an enumeration attribute "kind": an oak and a pine
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("kind", "Kind", AttributeType.ENUM))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        val layer = project.getLayerDb("trees")
        val trees = listOf("oak", "pine").map { kind ->
            GeoItem().also {
                it.setValue("kind", kind)
                it.geometry = MapContext(Coordinate(14.42, 50.08))
                assertTrue(project.insertItem(layer, it))
            }
        }
        val oak = trees[0]

        ItemDetailActivity.start(main, DbItem(layer, project.getDb().loadItem(layer, oak.id)!!))
        val screen = Robolectric.buildActivity(ItemDetailActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()

        // edit mode, then the enumeration row opens the picker
        screen.findViewById<ButtonsBar>(com.dradenia.locus.core.gis.R.id.buttons_bar).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        val row = screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
                .findViewsOf(TextView::class.java).single { it.text.toString() == "oak" }
        row.performClick()
        ShadowLooper.idleMainLooper()
        val picker = screen.supportFragmentManager.findFragmentByTag("DIALOG_ENUM_SELECTION") as EnumerationSelectionFragment
        ShadowLooper.idleMainLooper()
        val nodes = nodes(picker)
        assertTrue(nodes.mapNotNull { it.text() }.containsAll(listOf("-- Not specified --", "oak", "pine")))

        // "pine" picked, then Save
        nodes.first { it.config.getOrNull(SemanticsActions.OnClick) != null && it.children.any { c -> c.text() == "pine" } }
                .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        assertEquals("pine", row.text.toString())
        screen.findViewById<ButtonsPanel>(com.dradenia.locus.core.gis.R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("pine", project.getDb().loadItem(layer, oak.id)!!.getValue("kind"))
    }

    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** The picker's drawn semantics nodes, depth first. */
    private fun nodes(picker: EnumerationSelectionFragment): List<SemanticsNode> {
        val root = ((picker.requireView() as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        walk(root)
        return out
    }

    private fun <T> android.view.ViewGroup.findViewsOf(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) found.add(type.cast(child)!!)
            if (child is android.view.ViewGroup) found.addAll(child.findViewsOf(type))
        }
        return found
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
