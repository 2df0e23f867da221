package com.dradenia.locus.api.android.events

import android.content.Intent
import android.os.Looper
import o.ButtonType
import o.RecordState
import o.RecordingController
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app API's broadcasts of another app, received by the manifest's ApiEventsReceiver: the track
 * recording commands start and stop the recording.
 */
@RunWith(RobolectricTestRunner::class)
class ApiEventsReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun trackRecordBroadcastsStartAndStopRecording() {
        assertFalse(RecordState.isRunning)

        app.sendBroadcast(Intent("locus.api.android.ACTION_TRACK_RECORD_START"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(RecordState.isRunning)

        app.sendBroadcast(Intent("locus.api.android.ACTION_TRACK_RECORD_STOP")
            .putExtra("INTENT_EXTRA_TRACK_REC_AUTO_SAVE", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(RecordState.isRunning)
    }

    // a recording left running ends unsaved
    @After
    fun tearDown() {
        if (RecordState.isRunning) {
            RecordingController.stop(app, RecordingController.SaveMode.DISABLED, ButtonType.INTENT)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
