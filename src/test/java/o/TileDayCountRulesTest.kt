package o

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * The days and hours counted from 1 January 2011, local midnight (MapTileUtils), as the online
 * map's daily download counter names its day (OnlineMapProvider.downloadedTodayKey), the
 * download service tells when the limit resets (getNextDayStart) and a stored tile is stamped
 * (MapDatabase.saveTile): a new day starts exactly at local midnight and a new hour at the full
 * hour, and the next day's start is that midnight in seconds.
 */
class TileDayCountRulesTest {

    private fun local(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, millis: Int): Long =
        GregorianCalendar(year, month, day, hour, minute, second).apply { set(Calendar.MILLISECOND, millis) }.timeInMillis

    @Test
    fun dayChangesAtLocalMidnight() {
        // 3 January 2011 is day 2 from its first moment, the millisecond before is still day 1
        assertEquals(2, MapTileUtils.daysSince(local(2011, Calendar.JANUARY, 3, 0, 0, 0, 0)))
        assertEquals(1, MapTileUtils.daysSince(local(2011, Calendar.JANUARY, 2, 23, 59, 59, 999)))
        // the base itself is day 0, 40 days later day 40
        assertEquals(0, MapTileUtils.daysSince(local(2011, Calendar.JANUARY, 1, 0, 0, 0, 0)))
        assertEquals(40, MapTileUtils.daysSince(local(2011, Calendar.FEBRUARY, 10, 0, 0, 0, 0)))
    }

    @Test
    fun hourChangesAtFullHour() {
        // 1 January 2011 at 05:00 is hour 5, a millisecond earlier hour 4; a day later hour 29
        assertEquals(5, MapTileUtils.hoursSince(local(2011, Calendar.JANUARY, 1, 5, 0, 0, 0)))
        assertEquals(4, MapTileUtils.hoursSince(local(2011, Calendar.JANUARY, 1, 4, 59, 59, 999)))
        assertEquals(29, MapTileUtils.hoursSince(local(2011, Calendar.JANUARY, 2, 5, 0, 0, 0)))
    }

    @Test
    fun nextDayStartsAtNextLocalMidnight() {
        val nextMidnight = local(2011, Calendar.JANUARY, 6, 0, 0, 0, 0) / 1000
        // from the morning, the evening and the day's first moment of 5 January 2011
        assertEquals(nextMidnight, MapTileUtils.getNextDayStart(local(2011, Calendar.JANUARY, 5, 10, 30, 0, 0)))
        assertEquals(nextMidnight, MapTileUtils.getNextDayStart(local(2011, Calendar.JANUARY, 5, 23, 59, 59, 0)))
        assertEquals(nextMidnight, MapTileUtils.getNextDayStart(local(2011, Calendar.JANUARY, 5, 0, 0, 0, 0)))
        // a day's seconds left: a full day at midnight, one at 23:59:59, 13.5 hours at 10:30
        assertEquals(86400, MapTileUtils.secondsUntilDayEnd(local(2011, Calendar.JANUARY, 5, 0, 0, 0, 0)))
        assertEquals(1, MapTileUtils.secondsUntilDayEnd(local(2011, Calendar.JANUARY, 5, 23, 59, 59, 0)))
        assertEquals(48600, MapTileUtils.secondsUntilDayEnd(local(2011, Calendar.JANUARY, 5, 10, 30, 0, 0)))
    }
}
