package o

import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A mouse wheel turned over the main map (with the setting "scroll to zoom" on) zooms it one
 * level in about the pointer: `MapView.onGenericMotionEvent` through the map's `Measurement`
 * (`MapContent.getMover()`), the location under the pointer staying under it.
 */
@RunWith(RobolectricTestRunner::class)
class MapWheelZoomTest {

    @Test
    fun wheelZoomsTheMainMapAboutThePointer() {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val view = find(activity.findViewById(R.id.main_content)) as MapView
        HardwareButtonPrefs.hardwareButtonsScrollToZoom.setValue(true)
        val map = view.mapState
        map.setViewSize(400, 600)
        map.zoom = 12
        MapTaskState.centering.setEnabled(false)
        map.setCenter(Location2(50.0, 14.0))
        val underPointer = map.projection.fromScreen(100f, 150f)

        val props = arrayOf(MotionEvent.PointerProperties().apply {
            id = 0
            toolType = MotionEvent.TOOL_TYPE_MOUSE
        })
        val coords = arrayOf(MotionEvent.PointerCoords().apply {
            x = 100f
            y = 150f
            setAxisValue(MotionEvent.AXIS_VSCROLL, 1f)
        })
        val wheel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0,
                1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0)
        assertTrue(view.dispatchGenericMotionEvent(wheel))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(13, map.zoom)
        val at = map.projection.toScreen(underPointer)
        assertEquals(100f, at.x, 1f)
        assertEquals(150f, at.y, 1f)
        assertTrue(map.getMover().isReady())
    }

    private fun find(v: View): View? {
        if (v is MapView) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        }
        return null
    }
}
