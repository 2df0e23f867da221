package o

import android.content.Intent
import android.widget.CompoundButton
import androidx.viewpager.widget.ViewPager
import app.LabelsTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.LabelsFragment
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
 * The labels of a layer are switched on the layer screen's labels tab (LayerImportActivity in
 * display mode, opened as the layers screen opens it): the layer labels its features with the
 * attribute chosen there, and the tab opened again shows them on.
 */
@RunWith(RobolectricTestRunner::class)
class LayerLabelsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun labelsSwitchedOnAreStoredInLayer() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        assertEquals("", project.getLayerDb("trees").getLabels().attributeId)

        val toggle = labelsSwitch(openLabels(project))
        assertEquals(false, toggle.isChecked)
        toggle.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("name", project.getLayerDb("trees").getLabels().attributeId)
        assertTrue(labelsSwitch(openLabels(project)).isChecked)
    }

    private fun labelsSwitch(labels: LabelsFragment): CompoundButton =
            (labels.requireView().parent as android.view.View)
                    .findViewById(com.dradenia.locus.core.R.id.switch_on_off)

    /** The layer screen opened as its starter opens it, on its labels tab. */
    private fun openLabels(project: Project): LabelsFragment {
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
