package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A track is stored in the app's binary form and read back with its points, breaks and waypoints. */
@RunWith(RobolectricTestRunner::class)
class TrackStorageTest {

    @Test
    fun trackIsReadBackWithPointsBreaksAndWaypoints() {
        val track = Track2()
        track.id = 12L
        track.name = "Morning ride"
        for (i in 0 until 3) {
            track.points.add(TrackPoint(50.0 + i * 0.001, 14.0).apply {
                time = 1000L * i
                altitude = 200.0 + i
                heartRate = 120 + i
            })
        }
        track.breaks.add(1)
        val waypoint = ProfileRecord("Bridge", Location2(50.001, 14.0))
        waypoint.setParameter(30, "Old stone bridge")
        track.waypoints.add(waypoint)
        track.stats.addDistance(222f)

        val read = SerializableBase.read(Track2::class.java, ByteReader(track.getAsBytes()))

        assertEquals(12L, read.id)
        assertEquals("Morning ride", read.name)
        assertEquals(3, read.pointCount)
        assertTrue(read.getPoint(2) is TrackPoint)
        assertEquals(50.002, read.getPoint(2).latitude, 1e-9)
        assertEquals(2000L, read.getPoint(2).time)
        assertEquals(202.0, read.getPoint(2).altitude, 1e-9)
        assertEquals(122, read.getPoint(2).heartRate)
        assertEquals(listOf(1), read.splitIndices)
        assertEquals("Bridge", read.waypoints[0].name)
        assertEquals("Old stone bridge", read.waypoints[0].getParameter(30))
        assertEquals(50.001, read.waypoints[0].location.latitude, 1e-9)
        assertEquals(222f, read.summary().getDistance(), 0f)
    }

    @Test
    fun trackReadIntoATrackWithBreaksKeepsOnlyTheStoredBreaks() {
        val stored = Track2()
        for (i in 0 until 3) {
            stored.points.add(TrackPoint(50.0 + i * 0.001, 14.0))
        }
        val read = Track2()
        read.breaks.add(1)

        read.deserialize(stored.getAsBytes())

        assertEquals(3, read.pointCount)
        assertEquals(emptyList<Int>(), read.splitIndices)
    }
}
