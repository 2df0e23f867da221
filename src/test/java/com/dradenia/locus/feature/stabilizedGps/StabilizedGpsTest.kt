package com.dradenia.locus.feature.stabilizedGps

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ViewModelProvider
import common.DataState
import common.StabilizedGpsModel
import o.ButtonPanel
import o.GnssSourceMode
import o.GpsCompassActivity
import o.GpsSourceManager
import o.LocationTracker
import o.PointIntents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The GPS averaging screen, found as the program finds a location source (by the action
 * INTENT_ITEM_GET_LOCATION), averages the GPS fixes the location tracker passes to its listeners,
 * and its Confirm hands the averaged location back to the screen that asked for it; its menu's
 * satellites item opens the GPS compass screen.
 */
@RunWith(RobolectricTestRunner::class)
class StabilizedGpsTest {

    private lateinit var model: StabilizedGpsModel

    @Test
    fun averagesGpsLocationsAndReturnsTheAverage() {
        val app = RuntimeEnvironment.getApplication()
        val request = Intent("locus.api.android.INTENT_ITEM_GET_LOCATION").setPackage(app.packageName)
        val found = app.packageManager.queryIntentActivities(request, 0)
        assertEquals(StabilizedGpsActivity::class.java.name, found.single().activityInfo.name)
        request.setClassName(app, found[0].activityInfo.name)

        val controller = Robolectric.buildActivity(StabilizedGpsActivity::class.java, request).setup()
        val activity = controller.get()
        model = ViewModelProvider(activity).get(StabilizedGpsModel::class.java)
        assertTrue(model.state.value is DataState.Init)

        // three GPS fixes reach the program's location tracker, as its GNSS source hands them on
        // (switching the GNSS source on runs into hidden code here, SensorOrientation)
        val lats = doubleArrayOf(50.0000, 50.0002, 50.0004)
        val lons = doubleArrayOf(14.0000, 14.0003, 14.0006)
        for (i in lats.indices) {
            val loc = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lats[i]
                longitude = lons[i]
                altitude = 300.0 + i
                accuracy = 4f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            LocationTracker.instance.update(loc, GnssSourceMode.GNSS)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val state = model.state.value
        assertTrue("state $state", state is DataState.Success)
        val result = (state as DataState.Success).data
        assertEquals(3, result.count)
        assertEquals(50.0002, result.location.latitude, 1e-6)
        assertEquals(14.0003, result.location.longitude, 1e-6)

        // Confirm returns the averaged location
        val panel = findPanel(activity)
        panel.buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val returned = PointIntents.getLocation(shadow.resultIntent, "INTENT_EXTRA_LOCATION")
        assertNotNull(returned)
        assertEquals(50.0002, returned!!.latitude, 1e-6)
        assertTrue(activity.isFinishing)
    }

    // its menu's satellites item runs the GPS compass screen's action (10023)
    @Test
    fun satellitesItemOpensGpsCompassScreen() {
        val app = RuntimeEnvironment.getApplication()
        val request = Intent("locus.api.android.INTENT_ITEM_GET_LOCATION")
            .setClassName(app, StabilizedGpsActivity::class.java.name)
        val activity = Robolectric.buildActivity(StabilizedGpsActivity::class.java, request).setup().get()
        model = ViewModelProvider(activity).get(StabilizedGpsModel::class.java)
        assertTrue(shadowOf(activity).clickMenuItem(1001))
        assertEquals(GpsCompassActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // the screen stays undestroyed, so its model's listener goes here (as its onCleared does)
    @After
    fun tearDown() {
        if (::model.isInitialized) GpsSourceManager.removeListener(model)
    }

    private fun findPanel(activity: Activity): ButtonPanel {
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        fun find(v: android.view.View): ButtonPanel? = when (v) {
            is ButtonPanel -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }
}
