package o

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A line layer of the open project picked on the main screen for new features: the main add
 * button starts a line on the map selection (MacAddGeomControl), two points are added, the button
 * confirms the line, the feature screen opens for its attributes and Save stores the new line
 * feature, read back with its two vertices from the layer's table.
 */
@RunWith(RobolectricTestRunner::class)
class AddFeatureSaveTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun drawnLineSavedIntoActiveLayer() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        val project = ProjectManager.getInstance().createProject(null, "Paths", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.LINESTRING)
        project.updateLayerDb(LayerDb(id = "paths", layerId = "Paths", scheme = scheme))
        val layer = project.getLayerDb("paths")
        main.dataLayerSelection().select("paths")

        // the add button starts a line, two points, the button confirms
        val add = main.findViewById<View>(com.dradenia.locus.core.gis.R.id.fab_add)
        add.performClick()
        ShadowLooper.idleMainLooper()
        val selection = AppContext.mapSession.selection
        assertEquals(MapSelection.SelectionType.LINE, selection.getSelectionType())
        selection.addPoint(Location2(50.08, 14.42))
        selection.addPoint(Location2(50.09, 14.44))
        ShadowLooper.idleMainLooper()
        add.performClick()
        ShadowLooper.idleMainLooper()

        // the feature screen for the new feature's attributes, saved
        val screen = Robolectric.buildActivity(ItemDetailActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val edits = ArrayList<EditText>()
        collect(screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout), edits)
        edits.single().setText("Path 1")
        screen.findViewById<ButtonsPanel>(com.dradenia.locus.core.gis.R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(MapSelection.SelectionType.NONE, selection.getSelectionType())
        val matches = MatchInfo()
        project.getDb().findItemsInBox(layer, GeoBounds(-180.0, -90.0, 180.0, 90.0), matches, false)
        val feature = project.getDb().loadItem(layer, matches.getIds().single())!!
        assertEquals("Path 1", feature.getValue("name"))
        val vertices = feature.geometry!!.coordinates()
        assertEquals(2, vertices.size)
        assertEquals(14.42, vertices[0].x, 1e-6)
        assertEquals(50.08, vertices[0].y, 1e-6)
        assertEquals(14.44, vertices[1].x, 1e-6)
        assertEquals(50.09, vertices[1].y, 1e-6)
    }

    private fun collect(group: android.view.ViewGroup, found: MutableList<EditText>) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is EditText) found.add(child)
            if (child is android.view.ViewGroup) collect(child, found)
        }
    }

    @After
    fun tearDown() {
        AppContext.mapSession.selection.disableSelectionMode()
        DataLayerSelection.main.reset()
        removeProjects()
    }

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
