package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The zoom shown for a camera scale (ZoomValue, as the zoom slider labels the map's zoom): the
 * level whose calibration is nearest (below the geometric mean of two neighbouring levels the
 * lower one, from it the higher one), the rest as a percentage cut down to a whole number, a
 * forced level keeping its level at any scale, counted from level 8 as zoom 0.
 */
@RunWith(RobolectricTestRunner::class)
class ZoomLevelChoiceRulesTest {

    private fun res(level: Int) = MapController.calibration(level).resolution

    @Test
    fun nearestLevelSplitsAtGeometricMean() {
        // neighbouring levels double their resolution, so the split lies at sqrt(2) = 1.414...
        val below = ZoomValue(res(12) * 1.25)
        assertEquals(12, below.level)
        assertEquals("4 | 125%", below.format(true))
        val above = ZoomValue(res(12) * 1.5)
        assertEquals(13, above.level)
        // 0.75 of level 13
        assertEquals("5 | 75%", above.format(true))
        // exactly a level's resolution is that level at 100 %
        assertEquals("4 | 100%", ZoomValue.create(12).format(true))
        assertEquals("4", ZoomValue.create(12).format(false))
    }

    @Test
    fun percentageIsCutNotRounded() {
        // 1.75 of level 12 is 0.875 of level 13: 87 %, not 88 %
        assertEquals("5 | 87%", ZoomValue(res(12) * 1.75).format(true))
    }

    @Test
    fun forcedLevelKeepsLevelAtAnyScale() {
        val forced = ZoomValue.create(12, 3.0, true)
        assertEquals(12, forced.level)
        assertEquals("4 | 300%", forced.format(true))
        // the same camera scale, not forced, is level 14 at 75 %
        assertEquals("6 | 75%", ZoomValue.create(12, 3.0, false).format(true))
    }

    @Test(expected = IllegalArgumentException::class)
    fun levelOutsideRangeRefused() {
        ZoomValue.create(MapTypes.maxLevel + 1)
    }
}
