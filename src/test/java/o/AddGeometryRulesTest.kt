package o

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
    fun lineOfOnePointIsRefused() {
        val layer = layer("paths", GeometryType.LINESTRING, withName = true)
        draw(layer, Location2(50.08, 14.42))

        assertInvalidGeometryRefused(layer, MapSelection.SelectionType.LINE)
    }

    @Test
    fun polygonOfTwoPointsIsRefused() {
        val layer = layer("fields", GeometryType.POLYGON, withName = true)
        draw(layer, Location2(50.08, 14.42), Location2(50.09, 14.44))

        assertInvalidGeometryRefused(layer, MapSelection.SelectionType.AREA)
    }

    @Test
    fun polygonWithoutAttributesIsClosedAndStoredAtOnce() {
        val layer = layer("fields", GeometryType.POLYGON, withName = false)
        draw(layer, Location2(50.08, 14.42), Location2(50.09, 14.44), Location2(50.10, 14.42))

        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(MapSelection.SelectionType.NONE, selection.getSelectionType())
        val ring = storedRing(layer)
        assertEquals(4, ring.size)
        assertEquals(14.42, ring[3].x, 1e-9)
        assertEquals(50.08, ring[3].y, 1e-9)
        assertEquals(50.10, ring[2].y, 1e-9)
    }

    @Test
    fun polygonEndingOnItsFirstPointIsClosedOnce() {
        val layer = layer("fields", GeometryType.POLYGON, withName = false)
        draw(layer, Location2(50.08, 14.42), Location2(50.09, 14.44), Location2(50.10, 14.42),
                Location2(50.08, 14.42))

        val ring = storedRing(layer)
        assertEquals(4, ring.size)
        assertTrue(ring.first().equals2D(ring.last()))
        assertEquals(14.44, ring[1].x, 1e-9)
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

    private fun storedRing(layer: LayerDb): Array<Coordinate> {
        val matches = MatchInfo()
        project.getDb().findItemsInBox(layer, GeoBounds(-180.0, -90.0, 180.0, 90.0), matches, false)
        val polygon = project.getDb().loadItem(layer, matches.getIds().single())!!.geometry!!
        val container = (polygon as? GeometryContainer) ?: (polygon as GeometryGroup).getGeometryN(0) as GeometryContainer
        return container.outerRing().coordinates()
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
