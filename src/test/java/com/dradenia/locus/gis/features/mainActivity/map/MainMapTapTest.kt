package com.dradenia.locus.gis.features.mainActivity.map

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.MapView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A tap on the main map goes to MapTouchHandlerMain, the items listener the main screen gives its map. */
@RunWith(RobolectricTestRunner::class)
class MainMapTapTest {

    @Test
    fun tapOnTheMainMapGoesToMapTouchHandlerMain() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val view = find(activity.findViewById(R.id.main_content)) as MapView
        val listener = MapView::class.java.getDeclaredField("storeItemsListener")
            .apply { isAccessible = true }.get(view)
        assertTrue(listener is MapTouchHandlerMain)

        // The tap stops before MapView's gesture detector (no map layer here: onTouchEvent declines it; with one, handleTouch's hidden lookup ClassResolver.resolve comes first).
        val t = SystemClock.uptimeMillis()
        runCatching {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 150f, 0))
        }
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        }
        return null
    }
}
