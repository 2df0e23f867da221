package o

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The values a feature's attributes take on the feature screen (ItemDetailActivity in edit mode,
 * Save): a number attribute takes only a number (a wrong one refuses the whole save, the field
 * showing why), a decimal comma is read as a point, a number left blank is cleared; a required
 * enumeration offers no "not specified" and lists the column's values once each, blanks left out,
 * in order.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureAttributeValueRulesTest {

    private lateinit var main: MainActivityGis
    private lateinit var project: Project

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
    }

    @Test
    fun numberNotReadRefusesTheSave() {
        val layer = treesLayer()
        val tree = insert(layer, mapOf("count" to 3L, "height" to 4.0))
        val screen = openInEdit(layer, tree)
        val (count, height) = fields(screen)

        count.setText("12a")
        height.setText("9")
        save(screen)

        val stored = project.getDb().loadItem(layer, tree.id)!!
        assertEquals(3.0, stored.getValue("count").toString().toDouble(), 0.0)
        assertEquals(4.0, stored.getValue("height").toString().toDouble(), 0.0)
        assertNotNull(count.error)
        assertTrue(count.isEnabled)
    }

    @Test
    fun decimalCommaReadAndBlankNumberCleared() {
        val layer = treesLayer()
        val tree = insert(layer, mapOf("count" to 3L, "height" to 4.0))
        val screen = openInEdit(layer, tree)
        val (count, height) = fields(screen)

        count.setText("")
        height.setText(" 2,5 ")
        save(screen)

        val stored = project.getDb().loadItem(layer, tree.id)!!
        assertNull(stored.getValue("count"))
        assertEquals(2.5, stored.getValue("height").toString().toDouble(), 0.0)
        assertTrue(!count.isEnabled)
    }

    @Test
    fun requiredEnumerationOffersOnlyTheColumnsValues() {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("kind", "Kind", AttributeType.ENUM).also { it.required = true })
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        val layer = project.getLayerDb("trees")
        val items = listOf("pine", "oak", "pine", "").map { insert(layer, mapOf("kind" to it)) }

        val screen = openInEdit(layer, items[0])
        screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
                .findViewsOf(TextView::class.java).single { it.text.toString() == "pine" }.performClick()
        ShadowLooper.idleMainLooper()
        val picker = screen.supportFragmentManager.findFragmentByTag("DIALOG_ENUM_SELECTION") as EnumerationSelectionFragment
        ShadowLooper.idleMainLooper()

        val texts = nodes(picker).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        assertEquals(listOf("oak", "pine"), texts.filter { it in setOf("oak", "pine", "") || it.startsWith("--") })
    }

    /** A layer of trees with a count (integer) and a height (double). */
    private fun treesLayer(): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("count", "Count", AttributeType.INTEGER))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.DOUBLE))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        return project.getLayerDb("trees")
    }

    private fun insert(layer: LayerDb, values: Map<String, Any>): GeoItem = GeoItem().also {
        values.forEach { (k, v) -> it.setValue(k, v) }
        it.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, it))
    }

    /** The feature opened as the code opens it, switched to edit mode by the bar's edit button. */
    private fun openInEdit(layer: LayerDb, item: GeoItem): ItemDetailActivity {
        ItemDetailActivity.start(main, DbItem(layer, project.getDb().loadItem(layer, item.id)!!))
        val screen = Robolectric.buildActivity(ItemDetailActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ButtonsBar>(com.dradenia.locus.core.gis.R.id.buttons_bar).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun fields(screen: ItemDetailActivity): List<EditText> =
            screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout).findViewsOf(EditText::class.java)

    private fun save(screen: ItemDetailActivity) {
        screen.findViewById<ButtonsPanel>(com.dradenia.locus.core.gis.R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
    }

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
