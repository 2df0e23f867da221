package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Which GPS fixes a running track recording keeps, as the location tracker hands them on
 * (LocationTracker.update, TrackRecorder.addPoint): no fix without a position, none with an
 * impossible speed (above 500 m/s), no repeat of the last fix; a fix at the same place later is
 * kept, and the highest speed of the kept fixes is the track's.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordFixRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val t0 = System.currentTimeMillis()

    private fun recorded(): Track2 {
        val session = RecordingController.session
        assertNotNull(session)
        return session!!.track
    }

    // a GPS fix at [lat], [lon] as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, time: Long, speed: Float? = null, lon: Double = 14.0) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
            if (speed != null) this.speed = speed
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fixWithoutPositionIsNotRecorded() {
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.0, t0)
        feed(0.0, t0 + 5_000L, lon = 0.0)
        feed(50.001, t0 + 10_000L)

        val track = recorded()
        assertEquals(2, track.pointsCount())
        assertEquals(50.001, track.getPoint(1).latitude, 1e-9)
    }

    @Test
    fun fixOfImpossibleSpeedIsNotRecorded() {
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.0, t0, speed = 2f)
        // a glitch 600 m/s fast
        feed(50.5, t0 + 5_000L, speed = 600f)
        feed(50.001, t0 + 10_000L, speed = 3f)

        val track = recorded()
        assertEquals(2, track.pointsCount())
        assertEquals(50.001, track.getPoint(1).latitude, 1e-9)
        assertEquals(3f, track.summary().maxSpeed(), 0f)
    }

    @Test
    fun repeatedFixIsDroppedButStandingStillIsKept() {
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.0, t0)
        feed(50.001, t0 + 5_000L)
        // the same fix again
        feed(50.001, t0 + 5_000L)
        assertEquals(2, recorded().pointsCount())

        // the same place 20 s later: standing still, its time counts
        feed(50.001, t0 + 25_000L)
        val track = recorded()
        assertEquals(3, track.pointsCount())
        assertEquals(25_000L, track.summary().getElapsedTime())
    }

    @Test
    fun highestSpeedOfTheKeptFixesIsTheTracks() {
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.0, t0, speed = 12f)
        feed(50.001, t0 + 5_000L, speed = 420f)
        feed(50.002, t0 + 10_000L, speed = 14f)

        val track = recorded()
        assertEquals(3, track.pointsCount())
        assertEquals(420f, track.summary().maxSpeed(), 0f)
    }

    // the recording ends without storing its track, as for a next test
    @After
    fun tearDown() {
        RecordingController.stop(app, RecordingController.SaveMode.DISABLED, ButtonType.MAIN_LEFT_FRAGMENT)
        LocationTracker.instance.reset()
    }
}
