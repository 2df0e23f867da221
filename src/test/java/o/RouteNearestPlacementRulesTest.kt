package o

import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Where the selection point dialog's "nearest" placement (`MapSelection.addPoint` with
 * `Placement.NEAREST`, `MapSelectionContent.nearestIndex` on `RouteCurveCalculator.compute`)
 * puts a new point: into the segment it lies beside, before the first point when it lies behind
 * the start, after the last when it lies past the end, and after the only point of a selection
 * without a segment.
 */
@RunWith(RobolectricTestRunner::class)
class RouteNearestPlacementRulesTest {

    // three points along the parallel 50 N, 0.02 degrees (about 1.4 km) apart, going east
    private val a = Location2(50.0, 14.0)
    private val b = Location2(50.0, 14.02)
    private val c = Location2(50.0, 14.04)

    private lateinit var selection: MapSelection

    @Before
    fun setUp() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        selection = AppContext.mapSession.selection
        ShadowLooper.idleMainLooper()
        selection.selectLine(0, 4f)
    }

    @After
    fun tearDown() {
        selection.disableSelectionMode()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // longitudes of the selection's own points, in their order
    private fun lons() = selection.getPoints().filter { it.isActive() }
        .map { Math.round(it.location.longitude * 1000) / 1000.0 }

    private fun addNearest(lat: Double, lon: Double) =
        assertNotNull(selection.addPoint(Location2(lat, lon), MapSelection.Placement.NEAREST, true, true))

    private fun threePoints() {
        selection.addPoint(a)
        selection.addPoint(b)
        selection.addPoint(c)
    }

    @Test
    fun pointBesideASegmentGoesBetweenItsEnds() {
        threePoints()
        // 110 m north of the middle of the second segment
        addNearest(50.001, 14.03)
        assertEquals(listOf(14.0, 14.02, 14.03, 14.04), lons())
        // 110 m south of the middle of the first segment
        addNearest(49.999, 14.01)
        assertEquals(listOf(14.0, 14.01, 14.02, 14.03, 14.04), lons())
    }

    @Test
    fun pointBehindTheStartGoesFirstAndPastTheEndGoesLast() {
        threePoints()
        // 700 m west of the first point, on the line's prolongation
        addNearest(50.0, 13.99)
        assertEquals(listOf(13.99, 14.0, 14.02, 14.04), lons())
        // 700 m east of the last point
        addNearest(50.0005, 14.05)
        assertEquals(listOf(13.99, 14.0, 14.02, 14.04, 14.05), lons())
    }

    @Test
    fun withoutASegmentTheNewPointIsAppended() {
        selection.addPoint(b)
        // west of the only point: nothing to measure against, so it still comes after it
        addNearest(50.0, 14.0)
        assertEquals(listOf(14.02, 14.0), lons())
    }
}
