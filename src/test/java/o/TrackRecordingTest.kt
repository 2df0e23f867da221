package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Track recording: started, paused, resumed and stopped as the recording panel's buttons do it,
 * on GPS fixes handed to the location tracker the way the GNSS source hands them on; the recorded
 * track is found in the tracks database.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordingTest {

    private val app = RuntimeEnvironment.getApplication()

    // the track this test stored
    private var savedId = -1L

    @Test
    fun recordedLocationsAreSavedAsTrack() {
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, t0 + i * 5000L)

        // while paused the locations are not recorded
        RecordingController.pause(app, false, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.1, t0 + 15000L)
        RecordingController.start(app, ButtonType.MAIN_LEFT_FRAGMENT)
        feed(50.003, t0 + 20000L)

        RecordingController.stop(app, RecordingController.SaveMode.ENABLED, ButtonType.MAIN_LEFT_FRAGMENT)
        assertEquals(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)

        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        val id = db.rawQuery("SELECT _id FROM tracks", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(0)
        }
        savedId = id
        val saved = TrackDatabases.DATABASE.getRecorder().find(id, true)
        assertNotNull(saved)
        assertEquals(4, saved!!.pointsCount())
        assertEquals(50.003, saved.getPoint(3).latitude, 1e-6)
        assertTrue(saved.summary().getDistance() > 300f)
    }

    // the stored track goes, as for a next test that counts tracks
    @After
    fun tearDown() {
        if (savedId >= 0) TrackDatabases.DATABASE.getRecorder().delete(savedId)
    }

    // a GPS fix at [lat], 14.0, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 14.0
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
