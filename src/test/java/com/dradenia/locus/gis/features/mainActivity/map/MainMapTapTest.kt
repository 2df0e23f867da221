package com.dradenia.locus.gis.features.mainActivity.map

import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import app.MapTapHandler
import com.dradenia.locus.gis.core.MainActivityGis
import o.ActionEvents
import o.Geometry2
import o.Location2
import o.MapContent
import o.MapView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * The main screen gives its map MapTouchHandlerMain as the listener of the map's items. A tap on
 * the map does not reach it: at start the main map has no map layer (no base map is shown at
 * start), so MapView.onTouchEvent turns the tap down.
 */
@RunWith(RobolectricTestRunner::class)
class MainMapTapTest {

    @Test
    fun mainMapsItemsListenerIsMapTouchHandlerMainAndATapAtStartIsTurnedDown() {
        // the start's map content: no map layer (the content is one for the process; other tests set one)
        MapContent.current().setBaseLayer(null)
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val view = find(activity.findViewById(R.id.main_content)) as MapView
        val listener = MapView::class.java.getDeclaredField("storeItemsListener")
            .apply { isAccessible = true }.get(view)
        assertTrue(listener is MapTouchHandlerMain)

        val t = SystemClock.uptimeMillis()
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 150f, 0)))
    }

    private val updated = ArrayList<Any>()

    @Subscribe
    internal fun onPointUpdated(e: ActionEvents.PointUpdated) {
        updated.add(e.point)
    }

    @Test
    fun aLongTapsAddressArrivingAfterATapElsewhereIsNotApplied() {
        MapContent.current().setBaseLayer(null)
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val view = find(activity.findViewById(R.id.main_content)) as MapView
        // offline, so the lookup finds no address; its result waits on the main looper
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        EventBus.getDefault().register(this)
        try {
            MapTapHandler.onMapTapLong(view, Location2(50.0, 14.0), false)
            // a tap on the empty map closes the long tap's label
            MapTapHandler.doSelection(view, Geometry2.Holder(), null)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertTrue(updated.toString(), updated.isEmpty())
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        }
        return null
    }
}
