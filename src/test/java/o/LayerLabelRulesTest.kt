package o

import android.content.Intent
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.viewpager.widget.ViewPager
import app.LabelsTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.LabelsFragment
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

/**
 * Which attribute labels a layer (the layer screen's labels tab, LabelsFragment): switched on, the
 * attribute chosen in its list, even one chosen while off; a choice while off stores nothing;
 * switched off, none, shown off when reopened; a layer without attributes gets no label.
 */
@RunWith(RobolectricTestRunner::class)
class LayerLabelRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
    }

    @Test
    fun switchedOffLeavesNoLabel() {
        layer("name", "height")
        val labels = openLabels()
        labelsSwitch(labels).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("name", labelAttribute())

        labelsSwitch(labels).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", labelAttribute())
        assertFalse(labelsSwitch(openLabels()).isChecked)
    }

    @Test
    fun attributeChosenWhileOffIsTakenOnlyWhenSwitchedOn() {
        layer("name", "height")
        val labels = openLabels()
        choose(labels, 1)
        assertEquals("", labelAttribute())

        labelsSwitch(labels).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("height", labelAttribute())

        choose(labels, 0)
        assertEquals("name", labelAttribute())
        val reopened = openLabels()
        assertTrue(labelsSwitch(reopened).isChecked)
        assertEquals(0, spinner(reopened).selectedItemPosition)
    }

    @Test
    fun layerWithoutAttributesGetsNoLabel() {
        layer()
        labelsSwitch(openLabels()).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", labelAttribute())
        assertFalse(labelsSwitch(openLabels()).isChecked)
    }

    private fun layer(vararg attributes: String) {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        attributes.forEach { scheme.addAttribute(SchemeAttribute(it, it, AttributeType.STRING)) }
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
    }

    private fun labelAttribute(): String = project.getLayerDb("trees").getLabels().attributeId

    /** The attribute at [position] chosen in the labels' attribute list, as the list reports a choice. */
    private fun choose(labels: LabelsFragment, position: Int) {
        val spinner = spinner(labels)
        spinner.setSelection(position)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView, position, position.toLong())
        ShadowLooper.idleMainLooper()
    }

    private fun spinner(labels: LabelsFragment): Spinner =
            labels.requireView().findViewById(R.id.spinner_label_on_map)

    private fun labelsSwitch(labels: LabelsFragment): CompoundButton =
            (labels.requireView().parent as android.view.View)
                    .findViewById(com.dradenia.locus.core.R.id.switch_on_off)

    /** The layer screen opened as its starter opens it, on its labels tab. */
    private fun openLabels(): LabelsFragment {
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        LayerImportActivity.startDisplay(layers, project, "trees")
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java,
                shadowOf(layers).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        ShadowLooper.idleMainLooper()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<LabelsTabFragment>().single()
        return tab.childFragmentManager.findFragmentById(R.id.labels_fragment_container) as LabelsFragment
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
