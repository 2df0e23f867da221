package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The embedded map of the big image panel (BigImagePanel.showMapItem) centres on the middle of
 * the item's box (RenderUtils.getCenter) and counts the item's objects (RenderUtils.getItemCount):
 * a route line from (lat 50, lon 14) to (lat 52, lon 16) is one line centred at (51, 15).
 */
@RunWith(RobolectricTestRunner::class)
class RenderUtilsCenterTest {

    @Test
    fun lineItemCentreAndCount() {
        val line = RouteOverlay()
        line.setPoints(listOf(TrackPoint(50.0, 14.0), TrackPoint(52.0, 16.0)))

        val center = RenderUtils.getCenter(line)
        assertEquals(51.0, center.latitude, 1e-6)
        assertEquals(15.0, center.longitude, 1e-6)
        assertEquals(1, RenderUtils.getItemCount(line).count())
    }

    @Test
    fun longSegmentIsSplitIntoEqualSteps() {
        // about 50 km: three steps, so two points between the ends
        val line = RouteOverlay()
        line.addSegment(TrackPoint(50.0, 14.0), TrackPoint(50.0, 14.7), true)
        assertEquals(4, line.pointCount())
    }
}
