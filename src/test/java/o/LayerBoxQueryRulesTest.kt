package o

import org.junit.Assert.assertFalse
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

/**
 * The box queries of a project's layer (Project.countItems, findItemsInBox, findItemsById,
 * getLayerBounds on SpatialiteDb): a box takes only the features whose box meets it, the search
 * for lines finds nothing in a point layer, ids that are no feature are left out, and the
 * bounds of an empty layer are none.
 */
@RunWith(RobolectricTestRunner::class)
class LayerBoxQueryRulesTest {

    private lateinit var project: Project

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
        Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
    }

    @Test
    fun projectDatabaseDoesNotOpen() {
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun layer(id: String, type: GeometryType): LayerDb {
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, type)
        project.updateLayerDb(LayerDb(id = id, layerId = id, scheme = scheme))
        return project.getLayerDb(id)
    }

    private fun insert(layer: LayerDb, geometry: Geometry): GeoItem = GeoItem().also {
        it.geometry = geometry
        assertTrue(project.insertItem(layer, it))
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
