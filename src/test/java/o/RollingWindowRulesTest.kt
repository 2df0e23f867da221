package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rolling window of the altitude corrector's pressure offsets and the compass heading changes
 * (RollingWindow): before it is full the mean covers only the values added, a new value replaces
 * the oldest, the deviation is the population standard deviation, clear starts over, and a
 * window of no size is refused.
 */
class RollingWindowRulesTest {

    @Test
    fun meanBeforeFullCoversValuesAdded() {
        val w = RollingWindow(15)
        w.add(4.0)
        w.add(8.0)
        assertFalse(w.isFull)
        assertEquals(6.0, w.average(), 1e-12)
        assertEquals(6.0, w.getMeanAndDeviation()[0], 1e-12)
        assertEquals(2.0, w.getMeanAndDeviation()[1], 1e-12)
    }

    @Test
    fun newValueReplacesOldest() {
        val w = RollingWindow(3)
        w.add(1.0)
        w.add(2.0)
        w.add(3.0)
        assertTrue(w.isFull)
        assertEquals(2.0, w.average(), 1e-12)
        // 1 leaves: (2 + 3 + 10) / 3
        w.add(10.0)
        assertEquals(5.0, w.average(), 1e-12)
        // 2 leaves: (3 + 10 + 20) / 3
        w.add(20.0)
        assertEquals(11.0, w.average(), 1e-12)
    }

    @Test
    fun deviationIsPopulationStandardDeviation() {
        val w = RollingWindow(8)
        for (v in doubleArrayOf(2.0, 4.0, 4.0, 4.0, 5.0, 5.0, 7.0, 9.0)) w.add(v)
        // mean 5, squared deviations 9+1+1+1+0+0+4+16 = 32, 32 / 8 = 4, deviation 2
        val md = w.getMeanAndDeviation()
        assertEquals(5.0, md[0], 1e-12)
        assertEquals(2.0, md[1], 1e-12)
    }

    @Test
    fun identicalValuesHaveNoDeviation() {
        val w = RollingWindow(3)
        for (i in 0 until 3) w.add(0.1)
        assertEquals(0.0, w.getMeanAndDeviation()[1], 0.0)
    }

    @Test
    fun clearStartsOver() {
        val w = RollingWindow(2)
        w.add(100.0)
        w.add(200.0)
        w.clear()
        assertFalse(w.isFull)
        assertEquals(0, w.count)
        assertEquals(0.0, w.average(), 0.0)
        w.add(7.0)
        assertEquals(7.0, w.average(), 1e-12)
        assertEquals(0.0, w.getMeanAndDeviation()[1], 1e-12)
    }

    @Test(expected = IllegalArgumentException::class)
    fun windowOfNoSizeIsRefused() {
        RollingWindow(0)
    }
}
