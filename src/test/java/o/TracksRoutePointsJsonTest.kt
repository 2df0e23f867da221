package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The route points a track keeps as JSON text are read through JsonParser and written back. */
@RunWith(RobolectricTestRunner::class)
class TracksRoutePointsJsonTest {

    @Test
    fun routePointsAreReadFromJsonAndWrittenBack() {
        val json = """[{"id": 7, "active": true, "lon": 14.42, "lat": 50.08, "name": "Start",
            "icon": "", "comment": "bridge", "isVia": false, "extraRouteType": 3},
            {"id": 8, "active": false, "name": "Via", "icon": "", "comment": "", "isVia": true}]"""

        val set = ConditionSet.fromJson(json)

        assertEquals(2, set.points.size)
        val start = set.points[0]
        assertEquals(7L, start.id)
        assertEquals(50.08, start.trackPoint.lat, 1e-9)
        assertEquals(14.42, start.trackPoint.lon, 1e-9)
        assertEquals("bridge", start.comment)
        assertEquals(3, start.extraRouteType)
        assertTrue(set.points[1].isVia)

        val again = ConditionSet.fromJson(set.toJson())
        assertEquals(2, again.points.size)
        assertEquals("Start", again.points[0].name)
        assertEquals(50.08, again.points[0].trackPoint.lat, 1e-9)
        assertEquals("Via", again.points[1].name)
        assertEquals(0, ConditionSet.fromJson("  ").points.size)
    }
}
