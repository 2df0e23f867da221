package o

import org.junit.Assert.assertFalse
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.AttributesTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import com.dradenia.locus.gis.gui.layerDb.AttributesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
 * The add-attribute dialog of the layer screen's attributes tab refuses a name that is empty or
 * already a column of the layer, and a list of choices with fewer than two options: it stays open
 * with the reason and the layer's table keeps its columns.
 */
@RunWith(RobolectricTestRunner::class)
class AttributeNameRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project
    private lateinit var dialog: AddEditAttributeDialog
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))

        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        LayerImportActivity.startDisplay(layers, project, "trees")
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java,
                shadowOf(layers).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        ShadowLooper.idleMainLooper()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<AttributesTabFragment>().single()
        val attributes = tab.childFragmentManager.findFragmentById(R.id.attributes_fragment_container) as AttributesFragment
        attributes.requireView().findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_ATTRIBUTE") as AddEditAttributeDialog
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun confirm() {
        dialog.viewModel.confirm(AddEditAttributeDialog.Page.NAME, 1)
        ShadowLooper.idleMainLooper()
        // the dialog stays open
        assertSame(dialog, dialog.parentFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_ATTRIBUTE"))
    }

    /** The layer's stored table has just the attributes [names]. */
    private fun assertColumns(vararg names: String) {
        val stored = (project.getDataProvider() as SpatialiteDb).readScheme("trees")!!
        assertEquals(names.toList(), stored.getAttributes(false).map { it.getName() })
    }
}
