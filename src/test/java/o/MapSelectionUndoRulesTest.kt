package o

import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The undo and redo history of the main map's selection (`MapSelection`), as the add-geometry
 * controls' undo and redo buttons drive it: the steps back to the start and forward again, a new
 * point dropping the redo steps, refused points (the same place again, a full selection) leaving
 * no step, and a whole new point list or the end of the selection clearing the history.
 */
@RunWith(RobolectricTestRunner::class)
class MapSelectionUndoRulesTest {

    private val a = Location2(50.0, 14.0)
    private val b = Location2(50.01, 14.01)
    private val c = Location2(50.02, 14.03)

    private lateinit var selection: MapSelection

    @Before
    fun setUp() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        selection = AppContext.mapSession.selection
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        selection.disableSelectionMode()
        // the main screen leaves a project behind (free limit: one project)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // the selection's own points (getPoints also holds the helper points between them)
    private fun lats() = selection.getPoints().filter { it.isActive() }.map { Math.round(it.location.latitude * 100) / 100.0 }

    @Test
    fun undoGoesBackToTheStartAndRedoForwardToTheLastPoint() {
        selection.selectLine(0, 4f)
        assertTrue(selection.addPoint(a))
        assertTrue(selection.addPoint(b))

        selection.undo()
        assertEquals(listOf(50.0), lats())
        selection.undo()
        assertEquals(0, selection.pointCount())
        // the selection's start is the last step back; more undos change nothing
        while (selection.canUndo()) selection.undo()
        selection.undo()
        assertEquals(0, selection.pointCount())
        assertTrue(selection.canRedo())

        while (selection.canRedo()) selection.redo()
        assertEquals(listOf(50.0, 50.01), lats())
        selection.redo()
        assertEquals(listOf(50.0, 50.01), lats())
        assertTrue(selection.canUndo())
    }

    @Test
    fun newPointAfterUndoDropsTheRedoSteps() {
        selection.selectLine(0, 4f)
        selection.addPoint(a)
        selection.addPoint(b)
        selection.undo()
        assertTrue(selection.canRedo())

        assertTrue(selection.addPoint(c))
        assertFalse(selection.canRedo())
        selection.redo()
        assertEquals(listOf(50.0, 50.02), lats())
    }

    @Test
    fun pointAtTheSamePlaceAsTheLastIsRefusedWithoutAStep() {
        selection.selectLine(0, 4f)
        selection.addPoint(a)
        assertFalse(selection.addPoint(Location2(50.0, 14.0)))
        assertNull(selection.addPoint(Location2(50.0, 14.0), MapSelection.Placement.END, true, true))
        assertEquals(1, selection.pointCount())

        // one undo takes away the one point added
        selection.undo()
        assertEquals(0, selection.pointCount())
    }

    @Test
    fun fullSelectionRefusesAPointWithoutAStep() {
        selection.selectPoint(0, 1)
        assertTrue(selection.addPoint(a))
        assertFalse(selection.addPoint(b))
        assertEquals(listOf(50.0), lats())

        selection.undo()
        assertEquals(0, selection.pointCount())
    }

    @Test
    fun newPointListDropsTheClosingPointAndTheHistory() {
        selection.selectLine(0, 4f)
        selection.addPoint(a)
        selection.undo()
        assertTrue(selection.canRedo())

        // an area given as a closed ring: the last point repeating the first is left out
        selection.selectArea(listOf(a, b, c, Location2(50.0, 14.0)))
        assertEquals(listOf(50.0, 50.01, 50.02), lats())
        assertFalse(selection.canUndo())
        assertFalse(selection.canRedo())
    }

    @Test
    fun newPointListOfOnePointKeepsIt() {
        selection.selectLine(0, 4f)
        selection.setPoints(listOf(a))
        assertEquals(listOf(50.0), lats())
    }

    @Test
    fun endingTheSelectionClearsItsHistory() {
        selection.selectLine(0, 4f)
        selection.addPoint(a)
        selection.addPoint(b)
        selection.undo()

        selection.disableSelectionMode()
        assertEquals(0, selection.pointCount())
        assertFalse(selection.canUndo())
        assertFalse(selection.canRedo())
    }
}
