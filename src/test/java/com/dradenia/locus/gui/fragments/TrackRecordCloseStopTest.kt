package com.dradenia.locus.gui.fragments

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ActivityCallbacks
import o.FolderRegistry
import o.GnssSourceMode
import o.LocationTracker
import o.RecordingController
import o.TrackDatabases
import o.TrackRecLayoutHelper
import o.TrackRecordFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A track recorded from the main screen and stopped there: the recording screen over the main
 * screen (shown as the main screen shows a side panel) records the GPS fixes and pauses; the back
 * press opens the close dialog, whose track recording row (`TrackRecordCloseItem`) stops the
 * recording with its stop button and the track is stored in the tracks database.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordCloseStopTest {

    private lateinit var controller: ActivityController<MainActivityGis>

    // tracks stored before the test (by other tests)
    private val before = HashSet<Long>()

    @Test
    fun closeDialogRowStopsAndSavesRecording() {
        before.addAll(trackIds())
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val screen = (main.supportFragmentManager.findFragmentByTag(TrackRecordFragment::class.java.name)
                as TrackRecordFragment).requireView()

        // record three fixes, then pause: a fix while paused is not recorded
        screen.findViewById<View>(com.dradenia.locus.core.gis.R.id.circle_button_rec).performClick()
        idle()
        val t0 = System.currentTimeMillis()
        for (i in 0 until 3) feed(50.0 + i * 0.001, t0 + i * 5000L)
        screen.findViewById<View>(com.dradenia.locus.core.gis.R.id.circle_button_pause).performClick()
        idle()
        assertEquals(TrackRecLayoutHelper.RecState.PAUSED, TrackRecLayoutHelper.state)
        feed(50.1, t0 + 15000L)

        // the back press (after the side panel closes) opens the close dialog with the recording's row
        var dialog: MainCloseDialog? = null
        for (i in 0 until 3) {
            if (dialog != null) break
            @Suppress("DEPRECATION")
            main.onBackPressed()
            idle()
            dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as MainCloseDialog?
        }
        assertNotNull(dialog)
        val row = findRow(dialog!!.dialog!!.window!!.decorView, main.getString(R.string.close_item_track_record))!!
        val end = System.currentTimeMillis() + 15_000
        while (row.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        assertEquals(View.VISIBLE, row.visibility)

        // its stop button ends the recording and stores the track
        row.findViewById<View>(R.id.image_button_stop).performClick()
        idle()
        assertFalse(ActivityCallbacks.isRecording)
        assertEquals(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)
        val stored = trackIds() - before
        assertEquals(1, stored.size)
        val saved = TrackDatabases.DATABASE.getRecorder().find(stored.first(), true)
        assertNotNull(saved)
        assertEquals(3, saved!!.pointsCount())
        assertEquals(50.002, saved.getPoint(2).latitude, 1e-6)
        assertFalse(main.isFinishing)
    }

    @After
    fun tearDown() {
        RecordingController.finish(false)
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        ActivityCallbacks.isRecording = false
        MainCloseDialog.setClosing(false)
        if (::controller.isInitialized) {
            (controller.get().supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as DialogFragment?)
                    ?.dismissAllowingStateLoss()
            idle()
            controller.pause().stop().destroy()
        }
        for (id in trackIds() - before) TrackDatabases.DATABASE.getRecorder().delete(id)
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

    /** The row of the close dialog whose label is [label]. */
    private fun findRow(view: View, label: String): View? {
        if (view is TextView && view.text.toString() == label) return view.parent as View
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findRow(view.getChildAt(i), label)?.let { return it }
        }
        return null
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
