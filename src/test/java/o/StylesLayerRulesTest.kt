package o

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import app.StyleTabFragment
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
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
 * A layer's rule-based style is opened on the layer screen's style tab (LayerImportActivity in
 * display mode), a rule is removed there, and the layer holds the change: the style editor opened
 * again reads the rules left.
 */
@RunWith(RobolectricTestRunner::class)
class StylesLayerRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun ruleRemovedInStyleEditorIsStoredInLayer() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        layer.setStyleMode(RuleSet.Rules(listOf(
                o.Rule(name = "Oaks", symbolizers = listOf(PointSymbolizer())),
                o.Rule(name = "Limes", symbolizers = listOf(PointSymbolizer())))))
        project.updateLayerDb(layer)

        val styles = openStyleEditor(project)
        assertEquals(listOf("Oaks", "Limes"), texts(styles))

        // the remove button of the row "Oaks"
        val row = nodes(styles).first { it.children.any { c -> c.text() == "Oaks" } }
        val remove = row.children.first { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
        remove.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()

        val stored = project.getLayerDb("trees").getStyleMode() as RuleSet.Rules
        assertEquals(listOf("Limes"), stored.rules.map { it.name })
        assertEquals(listOf("Limes"), texts(openStyleEditor(project)))
    }

    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    /** The editor's drawn semantics nodes, depth first. */
    private fun nodes(styles: StyleFragment): List<SemanticsNode> {
        val root = ((styles.requireView() as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        walk(root)
        return out
    }

    /** Titles of the rule rows the editor shows. */
    private fun texts(styles: StyleFragment): List<String> = nodes(styles).mapNotNull { it.text() }

    /** The layer screen opened as its starter opens it, on its style tab. */
    private fun openStyleEditor(project: Project): StyleFragment {
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        LayerImportActivity.startDisplay(layers, project, "trees")
        val intent = shadowOf(layers).nextStartedActivity
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        ShadowLooper.idleMainLooper()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<StyleTabFragment>().single()
        ShadowLooper.idleMainLooper()
        return tab.childFragmentManager.findFragmentById(R.id.style_fragment_container) as StyleFragment
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
