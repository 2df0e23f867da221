package o

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The track recording commands of the app API as other apps broadcast them (the manifest's
 * ApiEventsReceiver, `NodeWriter.handleTask` "track_record"): a named profile must exist to start
 * (and the recording then uses it) and be the active one to pause or stop, a pause or a toggle
 * only acts on a running recording, and a stop stores the track only with auto save, a discard never.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordCommandRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    // tracks stored before the test (by other tests), null while not read
    private var before: Set<Long>? = null

    @Test
    fun startNeedsAStoredProfileOfTheName() {
        start("Cycling")
        assertFalse(RecordState.isRunning)
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.getTextOfLatestToast().contains("Cycling"))

        // the active (default) profile by its name starts it
        start(TrackRecording.current().name.toString())
        assertTrue(RecordState.isRunning)
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
    }

    @Test
    fun startWithAStoredProfileRecordsWithIt() {
        AppSettings.sharedPreferences.edit()
            .putString("KEY_S_TRACK_REC_1_PROF_NAME", "Walk")
            .putString("KEY_S_TRACK_REC_2_PROF_NAME", "Cycling")
            .putInt("KEY_I_TRACK_REC_2_ACTIVITY_TYPE", 3)
            .putString("KEY_I_TRACK_REC_ACTIVE_PROFILE", "1")
            .commit()
        start("Cycling")
        assertTrue(RecordState.isRunning)
        assertEquals("Cycling", TrackRecording.current().name)
        assertEquals(3, RecordingController.session!!.track.mode)
    }

    @Test
    fun pauseAndStopOfAnotherProfileAreIgnored() {
        start(null)
        task("""{"track_record":{"action":"pause","name":"Cycling"}}""")
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PAUSE ignored"))

        task("""{"track_record":{"action":"stop","name":"Cycling","auto_save":true}}""")
        assertTrue(RecordState.isRunning)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("STOP ignored"))

        // the active profile's name pauses it
        task("""{"track_record":{"action":"pause","name":"${TrackRecording.current().name}"}}""")
        assertEquals(TrackRecLayoutHelper.RecState.PAUSED, TrackRecLayoutHelper.state)
    }

    @Test
    fun pauseAndToggleActOnlyOnARunningRecording() {
        app.sendBroadcast(Intent("locus.api.android.ACTION_TRACK_RECORD_PAUSE"))
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)
        task("""{"track_record":{"action":"toggle"}}""")
        assertEquals(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)
        assertEquals(null, RecordingController.session)

        // running, a toggle pauses and a second one resumes the same recording
        start(null)
        val session = RecordingController.session
        task("""{"track_record":{"action":"toggle"}}""")
        assertEquals(TrackRecLayoutHelper.RecState.PAUSED, TrackRecLayoutHelper.state)
        task("""{"track_record":{"action":"toggle"}}""")
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
        assertTrue(session === RecordingController.session)
    }

    @Test
    fun toggleAllowedToStartStartsAStoppedRecording() {
        task("""{"track_record":{"action":"toggle","allow_start":true}}""")
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
    }

    @Test
    fun onlyAStopWithAutoSaveStoresTheTrack() {
        val known = trackIds()
        before = known
        val t0 = System.currentTimeMillis()

        // stopped without auto save: nothing stored
        start(null)
        feed(50.0, t0)
        feed(50.001, t0 + 5000L)
        app.sendBroadcast(Intent("locus.api.android.ACTION_TRACK_RECORD_STOP")
            .putExtra("INTENT_EXTRA_TRACK_REC_AUTO_SAVE", false))
        idle()
        assertFalse(RecordState.isRunning)
        assertEquals(known, trackIds())

        // discarded without asking: nothing stored
        start(null)
        feed(50.002, t0 + 10000L)
        feed(50.003, t0 + 15000L)
        task("""{"track_record":{"action":"discard","confirm":false}}""")
        assertFalse(RecordState.isRunning)
        assertEquals(known, trackIds())

        // stopped with auto save: the track of its two fixes is stored
        start(null)
        feed(50.004, t0 + 20000L)
        feed(50.005, t0 + 25000L)
        app.sendBroadcast(Intent("locus.api.android.ACTION_TRACK_RECORD_STOP")
            .putExtra("INTENT_EXTRA_TRACK_REC_AUTO_SAVE", true))
        idle()
        assertFalse(RecordState.isRunning)
        val stored = trackIds() - known
        assertEquals(1, stored.size)
        val track = TrackDatabases.DATABASE.getRecorder().find(stored.first(), true)
        assertNotNull(track)
        assertEquals(2, track!!.pointsCount())
        assertEquals(50.004, track.getPoint(0).latitude, 1e-6)
    }

    // the recording ends unsaved, the tracks stored here go
    @After
    fun tearDown() {
        RecordingController.finish(false)
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        ActivityCallbacks.isRecording = false
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.startsWith("KEY_S_TRACK_REC_") || k.startsWith("KEY_I_TRACK_REC_")) remove(k)
            }
        }.commit()
        idle()
        before?.let { for (id in trackIds() - it) TrackDatabases.DATABASE.getRecorder().delete(id) }
    }

    // the start broadcast, naming [profile] when given
    private fun start(profile: String?) {
        val intent = Intent("locus.api.android.ACTION_TRACK_RECORD_START")
        if (profile != null) intent.putExtra("INTENT_EXTRA_TRACK_REC_PROFILE", profile)
        app.sendBroadcast(intent)
        idle()
    }

    // the tasks broadcast with [json]
    private fun task(json: String) {
        app.sendBroadcast(Intent("com.dradenia.locus.ACTION_TASK").putExtra("tasks", json))
        idle()
    }

    // IDs of the stored tracks
    private fun trackIds(): Set<Long> {
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        return db.rawQuery("SELECT _id FROM tracks", null).use {
            val ids = HashSet<Long>()
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }
    }

    // a GPS fix at [lat], 14.0, as the GNSS source hands it to the location tracker
    private fun feed(lat: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 14.0
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
