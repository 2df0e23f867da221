package com.dradenia.locus.gis.gui.layerDb.style

import android.content.Intent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.viewpager.widget.ViewPager
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import app.StyleTabFragment
import com.dradenia.locus.core.gis.R
import o.AttributeType
import o.GeometryType
import o.LayerScheme
import o.LayersActivity
import o.PointSymbolizer
import o.Project
import o.ProjectManager
import o.ProjectsManager
import o.RuleSet
import o.SchemeAttribute
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * The order of a layer's style rules on the style tab (StyleFragment, whose list hands a drag to
 * the view model as the keys of the rows dragged and dragged over): a rule dragged down or up takes
 * the place of the row it is dropped on and the layer stores that order; a drop on no rule's row
 * changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
class StyleRuleOrderRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        layer.setStyleMode(RuleSet.Rules(listOf("Oaks", "Limes", "Pines").map {
            o.Rule(name = it, symbolizers = listOf(PointSymbolizer()))
        }))
        project.updateLayerDb(layer)
    }

    @Test
    fun draggedRuleTakesThePlaceDroppedOn() {
        val styles = openStyleEditor()
        drag(styles, "Oaks", "Pines")
        assertEquals(listOf("Limes", "Pines", "Oaks"), stored())

        drag(styles, "Oaks", "Limes")
        assertEquals(listOf("Oaks", "Limes", "Pines"), stored())
        drag(styles, "Pines", "Limes")
        assertEquals(listOf("Oaks", "Pines", "Limes"), stored())
        assertEquals(listOf("Oaks", "Pines", "Limes"), titles(openStyleEditor()))
    }

    @Test
    fun dropOnNoRuleChangesNothing() {
        val styles = openStyleEditor()
        styles.viewModel.moveRule(key(styles, "Oaks"), "header")
        ShadowLooper.idleMainLooper()
        styles.viewModel.moveRule("header", key(styles, "Pines"))
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Oaks", "Limes", "Pines"), stored())
        assertEquals(listOf("Oaks", "Limes", "Pines"), titles(styles))
    }

    /** The drag's end as the list reports it: the keys of the dragged row and of the row under it. */
    private fun drag(styles: StyleFragment, from: String, to: String) {
        styles.viewModel.moveRule(key(styles, from), key(styles, to))
        ShadowLooper.idleMainLooper()
    }

    private fun key(styles: StyleFragment, title: String): String =
            styles.viewModel.rules.value.single { it.second.name == title }.first

    private fun stored(): List<String> =
            (project.getLayerDb("trees").getStyleMode() as RuleSet.Rules).rules.map { it.name }

    /** Titles of the rule rows the editor shows. */
    private fun titles(styles: StyleFragment): List<String> {
        val root = ((styles.requireView() as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.let { out.add(it.joinToString()) }
            n.children.forEach { walk(it) }
        }
        walk(root)
        return out
    }

    /** The layer screen opened as its starter opens it, on its style tab. */
    private fun openStyleEditor(): StyleFragment {
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        LayerImportActivity.startDisplay(layers, project, "trees")
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java,
                shadowOf(layers).nextStartedActivity).setup().get()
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
