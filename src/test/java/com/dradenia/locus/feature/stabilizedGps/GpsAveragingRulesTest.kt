package com.dradenia.locus.feature.stabilizedGps

import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import common.DataState
import common.StabilizedGpsModel
import o.AveragingResult
import o.ButtonPanel
import o.GnssSourceMode
import o.GpsSourceManager
import o.LocationTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules of the GPS averaging screen (`StabilizedGpsActivity`, its model and `TrackAverager`):
 * no result before the needed count of fixes (3) and none after Clear, the altitude averaged only
 * over the fixes that have one, and the result's accuracy taken from the fixes nearest the average,
 * shrinking with their count.
 */
@RunWith(RobolectricTestRunner::class)
class GpsAveragingRulesTest {

    private lateinit var model: StabilizedGpsModel
    private lateinit var screen: StabilizedGpsActivity

    private fun open() {
        screen = Robolectric.buildActivity(StabilizedGpsActivity::class.java).setup().get()
        model = ViewModelProvider(screen).get(StabilizedGpsModel::class.java)
    }

    private fun fix(lat: Double, lon: Double, accuracy: Float, alt: Double? = null) {
        val loc = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            alt?.let { altitude = it }
            this.accuracy = accuracy
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        LocationTracker.instance.update(loc, GnssSourceMode.GNSS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun result(): AveragingResult {
        val state = model.state.value
        assertTrue("state $state", state is DataState.Success)
        return (state as DataState.Success).data
    }

    @Test
    fun noResultBeforeThreeFixesNorAfterClear() {
        open()
        val panel = find(screen.findViewById(android.R.id.content), ButtonPanel::class.java)!!
        val confirm = panel.buttonById(DialogInterface.BUTTON_POSITIVE)
        val clear = panel.buttonById(DialogInterface.BUTTON_NEUTRAL)
        val text = screen.findViewById<TextView>(R.id.text_view_values)

        fix(50.0, 14.0, 4f)
        fix(50.0001, 14.0001, 4f)
        assertTrue(model.state.value is DataState.Loading)
        assertFalse(confirm.isEnabled)
        assertFalse(clear.isEnabled)
        assertEquals("---", text.text.toString())

        fix(50.0002, 14.0002, 4f)
        assertEquals(3, result().count)
        assertTrue(confirm.isEnabled)
        assertTrue(clear.isEnabled)
        assertFalse(text.text.toString() == "---")

        // Clear starts again and keeps the screen open
        clear.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.state.value is DataState.Init)
        assertTrue(model.samples.isEmpty())
        assertFalse(confirm.isEnabled)
        assertFalse(screen.isFinishing)

        // the next fixes count from nothing
        fix(50.0, 14.0, 4f)
        assertTrue(model.state.value is DataState.Loading)
        assertEquals(1, (model.state.value as DataState.Loading).data!!.count)
    }

    @Test
    fun altitudeIsAveragedOverTheFixesThatHaveOne() {
        open()
        fix(50.0, 14.0, 4f, 300.0)
        fix(50.0, 14.0, 4f)
        fix(50.0, 14.0, 4f, 310.0)
        val result = result()
        assertTrue(result.location.hasAltitude())
        assertEquals(305.0, result.location.altitude, 1e-9)
    }

    @Test
    fun accuracyComesFromTheFixesNearestTheAverageDampedByTheirCount() {
        open()
        // fixes at one spot and height: their accuracy over 1 + ln(5)
        repeat(5) { fix(50.0, 14.0, 3f, 300.0) }
        val five = result()
        assertEquals(3.0 / (1 + Math.log(5.0)), five.accuracyHor, 1e-4)
        assertEquals(3.0 / (1 + Math.log(5.0)), five.accuracyVer, 1e-4)

        // a sixth of 100 m a metre north: the five nearest the average decide, widened by the
        // spread and damped by 1 + ln(6)
        fix(50.00001, 14.0, 100f, 300.0)
        val six = result()
        assertEquals(6, six.count)
        assertTrue("accuracy ${six.accuracyHor}", six.accuracyHor > 3.0 / (1 + Math.log(6.0)))
        assertTrue("accuracy ${six.accuracyHor}", six.accuracyHor < 2.0)
    }

    // the screen stays undestroyed, so its model's listener goes here (as its onCleared does)
    @After
    fun tearDown() {
        if (::model.isInitialized) GpsSourceManager.removeListener(model)
    }

    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }
}
