package o

import android.view.View
import common.AppHolder
import o.chart.ChartSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The track screen's chart (its tab stops at a hidden lookup, so its TrackChartController is driven
 * as the tab drives it): a track's altitude over distance, from the first commit's TrackChart,
 * and a turn at the track's first point marked at distance 0.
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
        val renderer = TrackChartController(track, null)
        renderer.setMode(0)
        renderer.setUnit(1)
        renderer.setSecondary(0)
        val listener = object : TrackChartController.Callback {
            override fun getView(): View? = null
            override fun onChartReady(chart: ChartSettings) {}
        }

        assertTrue(renderer.initialize(listener))
        // altitude and the slope that follows it; the right axis also offers none
        assertEquals(listOf(1L, 6L), renderer.getAxisValues(true).map { it.getId() })
        assertEquals(listOf(0L, 1L, 6L), renderer.getAxisValues(false).map { it.getId() })
        // the marker at the last point stands at its distance, about 0.222 km
        renderer.setHighlight(TrackPoint(50.002, 14.0))
        assertEquals(0.222f, renderer.getPresenter().getPosition(0)!![0], 0.002f)

        // no speed recorded: nothing to draw on the left axis
        renderer.setUnit(2)
        assertFalse(renderer.initialize(listener))
    }

    @Test
    fun turnAtTheFirstPointStandsAtDistanceZero() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val track = Track2()
        for (i in 0 until 3) {
            track.locations.add(Location2(50.0 + i * 0.001, 14.0).apply { time = 1_000_000L + i * 60_000L })
        }
        val turn = ProfileRecord("turn", Location2(50.0, 14.0).apply { time = 1_000_000L })
        turn.setParameter(CoursePointUtils.PARAM_POINT_INDEX, "0")
        CoursePointUtils.setTurn(turn, TurnDirection.LEFT)
        track.waypoints.add(turn)

        val chart = TrackChart(TrackChart.Source.CHART)
        chart.setTrack(track, false, true)

        assertEquals(listOf(0f), chart.markers.map { it.distance })
    }
}
