package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Track statistics: the statistics of two recordings joined into one track give the summed
 * distance and time and a time-weighted heart rate, and they are kept with the stored track.
 */
@RunWith(RobolectricTestRunner::class)
class TracksStatisticsTest {

    @Test
    fun joinedStatisticsAreTimeWeightedAndStoredWithTheTrack() {
        val first = Track2()
        first.stats.addDistance(1000f)
        first.stats.setMovingTime(400_000L)
        first.stats.addHeartRateSample(110, 100, 60_000L)
        val second = Track2()
        second.stats.addDistance(3000f)
        second.stats.setMovingTime(600_000L)
        second.stats.addHeartRateSample(170, 160, 180_000L)

        first.stats.merge(second.stats)
        val read = SerializableBase.read(Track2::class.java, ByteReader(first.getAsBytes())).summary()

        assertEquals(4000f, read.getDistance(), 0f)
        assertEquals(1_000_000L, read.getMovingTime())
        // 100 bpm for 1 min and 160 bpm for 3 min: 145 bpm, not the plain mean of 130
        assertEquals(145, read.getAvgHeartRate())
        assertEquals(170, read.getMaxHeartRate())
        // 4000 over 1000 s of moving time
        assertEquals(4f, read.getSpeedFor(false), 1e-4f)
    }
}
