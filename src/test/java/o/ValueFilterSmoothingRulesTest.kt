package o

import com.dradenia.locus.utils.math.InvalidInputDataException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * The rules of the smoothing filter (ValueFilterAdvanced) that the location tracker's speed and
 * distance and the altitude corrector rest on: the mean covers the last values the buffer holds,
 * the newest replacing the oldest; a filter of normally distributed values drops a value beyond
 * 1.96 standard deviations and computes again without it; with time weighting a newer value weighs
 * more; a filter with no value young enough has no average.
 */
class ValueFilterSmoothingRulesTest {

    @Test
    fun meanCoversTheLastValuesTheBufferHolds() {
        val f = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 3, false)
        f.addValue(1.0)
        f.addValue(2.0)
        assertEquals(2, f.count())
        assertFalse(f.isFull())
        assertEquals(1.5, f.getAverage(), 1e-12)
        f.addValue(3.0)
        assertTrue(f.isFull())
        // the fourth value takes the place of the first
        f.addValue(10.0)
        assertEquals(3, f.count())
        assertEquals(5.0, f.getAverage(), 1e-12)
        f.addValue(-4.0)
        assertEquals(3.0, f.getAverage(), 1e-12)
        f.reset()
        assertEquals(0, f.count())
    }

    @Test
    fun outlierBeyondTheConfidenceIsDroppedAndTheMeanComputedAgain() {
        val f = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 10, true)
        repeat(9) { f.addValue(10.0) }
        f.addValue(100.0)
        // mean 19, deviation 27: 100 lies 81 away, beyond 1.96 * 27 = 52.9
        assertArrayEquals(doubleArrayOf(10.0, 0.0), f.getMeanAndStdDev(), 1e-12)

        // values within the confidence all stay: 8, 10, 12 give mean 10
        val g = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 10, true)
        g.addValue(8.0)
        g.addValue(10.0)
        g.addValue(12.0)
        val ms = g.getMeanAndStdDev()
        assertEquals(10.0, ms[0], 1e-12)
        assertEquals(Math.sqrt(8.0 / 3.0), ms[1], 1e-12)

        // a filter not of normally distributed values gives no deviation
        val plain = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 10, false)
        plain.addValue(1.0)
        try {
            plain.getMeanAndStdDev()
            fail("no deviation without normal distribution")
        } catch (e: UnsupportedOperationException) {
        }
    }

    @Test
    fun newerValueWeighsMoreWithTimeWeighting() {
        val f = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.TIME, 5, false).maxAge(15_000L)
        f.addValue(10.0)
        // two seconds on, the first value weighs 1/2 or less, the new one 1
        Thread.sleep(2_100L)
        f.addValue(40.0)
        val avg = f.getAverage()
        assertTrue("$avg", avg >= 30.0 - 1e-9 && avg < 40.0)
        val same = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 5, false)
        same.addValue(10.0)
        same.addValue(40.0)
        assertEquals(25.0, same.getAverage(), 1e-12)
    }

    @Test
    fun noAverageWithoutAValueYoungEnough() {
        val empty = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 5, false)
        try {
            empty.getAverage()
            fail("no values")
        } catch (e: InvalidInputDataException) {
        }
        val stale = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 5, false).maxAge(0L)
        stale.addValue(3.0)
        try {
            stale.getAverage()
            fail("every value too old")
        } catch (e: InvalidInputDataException) {
        }
        try {
            ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 0, false)
            fail("a filter of no values")
        } catch (e: IllegalArgumentException) {
        }
    }
}
