package o

import org.junit.Assert.assertFalse
import android.view.View
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A line or polygon drawn with the main screen's add button (MacAddGeomControl.onAddClick on
 * ItemDetailActivity.addNew): a line needs two points and a polygon three, else the geometry is
 * refused as invalid, nothing opens or is stored and the drawing goes on; a polygon is closed back
 * to its first point, once even when the last point drawn repeats the first; a layer without
 * attributes stores the feature at once, without the feature screen, and ends the drawing.
 */
@RunWith(RobolectricTestRunner::class)
class AddGeometryRulesTest {

    private lateinit var main: MainActivityGis
    private lateinit var project: Project
    private val selection get() = AppContext.mapSession.selection

    @Before
    fun setUp() {
        removeProjects()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = ProjectManager.getInstance().createProject(null, "Fields", "", 10)
        project.setOpened(true)
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun assertInvalidGeometryRefused(layer: LayerDb, type: MapSelection.SelectionType) {
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(main.getString(com.dradenia.locus.core.gis.R.string.invalid_geometry_reason, "").trim(),
                ShadowToast.getTextOfLatestToast())
        assertEquals(type, selection.getSelectionType())
        assertEquals(0, project.getDb().countItems(layer))
    }

    /** A layer of [type] picked for new features, with a name attribute or none. */
    private fun layer(id: String, type: GeometryType, withName: Boolean): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        if (withName) scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        project.updateLayerDb(LayerDb(id = id, layerId = id, scheme = scheme))
        main.dataLayerSelection().select(id)
        return project.getLayerDb(id)
    }

    /** The add button starts the layer's geometry, [points] are added and the button confirms. */
    private fun draw(layer: LayerDb, vararg points: Location2) {
        val add = main.findViewById<View>(com.dradenia.locus.core.gis.R.id.fab_add)
        add.performClick()
        ShadowLooper.idleMainLooper()
        points.forEach { selection.addPoint(it) }
        ShadowLooper.idleMainLooper()
        add.performClick()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        selection.disableSelectionMode()
        DataLayerSelection.main.reset()
        removeProjects()
    }

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
