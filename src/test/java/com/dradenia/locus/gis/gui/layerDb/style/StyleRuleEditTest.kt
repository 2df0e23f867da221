package com.dradenia.locus.gis.gui.layerDb.style

import android.content.Intent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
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
import o.TextContainsCondition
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
 * The style page of a layer's screen (LayerImportActivity in display mode, opened as the layers
 * screen opens it): its add button opens the rule editor, where a rule with a condition on the
 * layer's text attribute is made and confirmed; the layer's style holds it and the page lists it.
 * A tap on a rule's row opens the editor on that rule, whose change replaces it.
 */
@RunWith(RobolectricTestRunner::class)
class StyleRuleEditTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun ruleMadeAndEditedInRuleEditorIsStoredInLayerStyle() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        val oaks = TextContainsCondition("oak").apply { setAttributeId("name") }
        layer.setStyleMode(RuleSet.Rules(listOf(o.Rule(name = "Oaks", condition = oaks, symbolizers = listOf(PointSymbolizer())))))
        project.updateLayerDb(layer)

        val styles = openStyleEditor(project)

        // the add button (drawn after the list) opens the editor of a new rule
        nodes(styles).last { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
                .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        val added = styles.childFragmentManager.fragments.filterIsInstance<AddEditRuleDialog>().single()
        typeInto(added, "Name", "Beeches")
        typeInto(added, "Text", "beech")
        confirm(added)

        val stored = project.getLayerDb("trees").getStyleMode() as RuleSet.Rules
        assertEquals(listOf("Oaks", "Beeches"), stored.rules.map { it.name })
        val condition = stored.rules[1].condition as TextContainsCondition
        assertEquals("beech", condition.value)
        assertEquals("name", condition.getAttributeId())
        assertTrue(stored.rules[1].symbolizers.single() is PointSymbolizer)
        // the page's rule list holds it, and the page opened again lists it
        assertEquals(listOf("Oaks", "Beeches"), styles.viewModel.rules.value.map { it.second.name })
        val reopened = openStyleEditor(project)
        assertEquals(listOf("Oaks", "Beeches"), ruleTitles(reopened))

        // a tap on the row of "Oaks" opens the editor on that rule
        nodes(reopened).first { it.config.getOrNull(SemanticsActions.OnClick) != null
                && descendants(it).any { d -> d.text() == "Oaks" } }
                .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        val edited = reopened.childFragmentManager.fragments.filterIsInstance<AddEditRuleDialog>().single()
        assertEquals("Oaks", edited.viewModel.name.value)
        typeInto(edited, "Name", "Old oaks")
        confirm(edited)

        val changed = project.getLayerDb("trees").getStyleMode() as RuleSet.Rules
        assertEquals(listOf("Old oaks", "Beeches"), changed.rules.map { it.name })
        assertEquals("oak", (changed.rules[0].condition as TextContainsCondition).value)
        assertEquals(listOf("Old oaks", "Beeches"), ruleTitles(openStyleEditor(project)))
    }

    /** Types [text] into the dialog's text field labelled [label]. */
    private fun typeInto(dialog: AddEditRuleDialog, label: String, text: String) {
        val field = nodes(dialog.requireView() as ComposeView).first {
            it.config.getOrNull(SemanticsActions.SetText) != null && descendants(it).any { d -> d.text() == label }
        }
        field.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
        ShadowLooper.idleMainLooper()
    }

    /** Taps the dialog's confirmation; the dialog closes. */
    private fun confirm(dialog: AddEditRuleDialog) {
        nodes(dialog.requireView() as ComposeView).first {
            it.config.getOrNull(SemanticsActions.OnClick) != null && descendants(it).any { d -> d.text() == "Confirm" }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }

    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    private fun descendants(node: SemanticsNode): List<SemanticsNode> = node.children.flatMap { listOf(it) + descendants(it) }

    /** The drawn semantics nodes of a compose view, depth first. */
    private fun nodes(view: ComposeView): List<SemanticsNode> {
        val root = (view.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        return listOf(root) + descendants(root)
    }

    private fun nodes(styles: StyleFragment): List<SemanticsNode> = nodes(styles.requireView() as ComposeView)

    /** Titles of the rule rows the style page shows. */
    private fun ruleTitles(styles: StyleFragment): List<String> {
        // frames of the page's window are drawn as time passes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return nodes(styles).mapNotNull { it.text() }
    }

    /** The layer screen opened as its starter opens it, on its style tab. */
    private fun openStyleEditor(project: Project): StyleFragment {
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
