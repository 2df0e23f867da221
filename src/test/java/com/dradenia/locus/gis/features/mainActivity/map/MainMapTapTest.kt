package com.dradenia.locus.gis.features.mainActivity.map

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.MapContent
import o.MapView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        }
        return null
    }
}
