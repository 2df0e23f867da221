package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The bounded list ordered by key (`SortedBoundedList`, as the GPS averaging keeps the fixes
 * nearest its mean and the print screen its nearest track candidates): values come out in the
 * order of their keys whatever the order added, a full list drops its highest entry for a lower
 * key and refuses a key above all it holds, and a list without a bound keeps everything.
 */
class SortedBoundedListRulesTest {

    @Test
    fun valuesComeOutInTheOrderOfTheirKeys() {
        val list = SortedBoundedList<String>(20)
        // enough keys for the bisection to run, with a repeated key and one below and above all
        for (k in listOf(7.0, 3.0, 9.5, 1.0, 5.0, 5.0, 8.0, 2.0, 6.5, 4.0, 0.5, 10.0)) {
            assertTrue(list.add(k, k.toString()))
        }
        assertEquals(listOf("0.5", "1.0", "2.0", "3.0", "4.0", "5.0", "5.0", "6.5", "7.0", "8.0", "9.5", "10.0"),
            list.getValues())
        assertEquals("10.0", list.last())
    }

    @Test
    fun aFullListDropsItsHighestForALowerKey() {
        val list = SortedBoundedList<String>(5)
        for (k in listOf(10.0, 40.0, 20.0, 50.0, 30.0)) list.add(k, "k$k")
        assertTrue(list.isFull())

        assertTrue(list.add(25.0, "k25.0"))
        assertEquals(listOf("k10.0", "k20.0", "k25.0", "k30.0", "k40.0"), list.getValues())
        assertTrue(list.add(1.0, "k1.0"))
        assertEquals(listOf("k1.0", "k10.0", "k20.0", "k25.0", "k30.0"), list.getValues())
        assertEquals(5, list.size())
    }

    @Test
    fun aFullListRefusesAKeyAboveAllItHolds() {
        val list = SortedBoundedList<String>(3)
        for (k in listOf(1.0, 2.0, 5.0)) list.add(k, "k$k")

        assertFalse(list.add(6.0, "k6.0"))
        assertEquals(listOf("k1.0", "k2.0", "k5.0"), list.getValues())
        // a key not above the highest still comes in, in its place
        assertTrue(list.add(4.0, "k4.0"))
        assertEquals(listOf("k1.0", "k2.0", "k4.0"), list.getValues())
    }

    @Test
    fun aListWithoutBoundKeepsEverything() {
        val list = SortedBoundedList<Int>()
        for (i in 999 downTo 0) assertTrue(list.add(i.toDouble(), i))
        assertEquals(1000, list.size())
        assertFalse(list.isFull())
        assertEquals((0..999).toList(), list.getValues())
    }
}
