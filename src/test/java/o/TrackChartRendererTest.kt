package o

import android.view.View
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The track screen's chart (its tab stops at a hidden lookup, so its renderer is driven as the tab
 * drives it): a track's altitude over distance, from the first commit's TrackChart.
 */
@RunWith(RobolectricTestRunner::class)
class TrackChartRendererTest {

    @Test
    fun altitudeOfTrackIsChartedOverDistance() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val track = Track2()
        for (i in 0 until 3) {
            track.locations.add(Location2(50.0 + i * 0.001, 14.0).apply {
                time = 1_000_000L + i * 60_000L
                altitude = 200.0 + i * 10.0
            })
        }
        val renderer = ChartRenderer2(track, null)
        renderer.setAxisX(0)
        renderer.setAxisY1(1)
        renderer.setAxisY2(0)
        val listener = object : ChartRenderer2.ChartListener {
            override fun getExtraView(): View? = null
            override fun onPrepareDataSet(e: ChartDataSet) {}
        }

        assertTrue(renderer.createChart(listener))
        // altitude and the slope that follows it; the right axis also offers none
        assertEquals(listOf(1L, 6L), renderer.getAxisValues(true).map { it.getId() })
        assertEquals(listOf(0L, 1L, 6L), renderer.getAxisValues(false).map { it.getId() })
        // the marker at the last point stands at its distance, about 0.222 km
        renderer.showLocation(TrackPoint(50.002, 14.0))
        assertEquals(0.222f, renderer.getMarker().getPosition(0)!![0], 0.002f)

        // no speed recorded: nothing to draw on the left axis
        renderer.setAxisY1(2)
        assertFalse(renderer.createChart(listener))
    }
}
