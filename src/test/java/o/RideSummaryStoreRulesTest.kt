package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules of a track's statistics (RideSummary) as they are stored and summed: the stored form
 * reads back whole, with the exact cadence of version 2 and later over the truncated copy that
 * version 1 readers see; data of an older version reads with its missing fields at their empty
 * values; heart rate, cadence and power averages are weighted by duration, also across merged
 * tracks; times are kept without sign.
 */
class RideSummaryStoreRulesTest {

    private fun readBack(bytes: ByteArray): RideSummary = RideSummary().apply { deserialize(bytes) }

    @Test
    fun storedSummaryReadsBackWithExactCadenceAndAltitude() {
        val s = RideSummary()
        s.setCount(12)
        s.setStartTime(1_000L)
        s.setEndTime(61_000L)
        s.addDistance(1500f)
        s.addLapDistance(1200f)
        s.addMovingTime(40_000L)
        s.addElapsedTime(60_000L)
        s.setMaxSpeed(7.5f)
        s.addAscent(30f)
        s.addDescent(12f)
        // 91 per minute over 20 s: a sum of 30.33..., truncated to 30 in the version 1 slot
        s.addCadenceSample(95, 91, 20_000L)
        s.addHeartRateSample(150, 140, 60_000L)
        s.addPowerSample(310, 250, 10_000L)
        s.addSteps(44)
        s.setLaps(3)
        s.addAltitude(420f)
        s.addAltitude(380f)

        val r = readBack(s.getAsBytes())
        assertEquals(12, r.getCount())
        assertEquals(1_000L, r.getStartTime())
        assertEquals(61_000L, r.getEndTime())
        assertEquals(1500f, r.getDistance(), 0f)
        assertEquals(1200f, r.getDistanceFor(true), 0f)
        assertEquals(40_000L, r.getMovingTime())
        assertEquals(60_000L, r.getElapsedTime())
        assertEquals(7.5f, r.getMaxSpeed(), 0f)
        assertEquals(30f, r.getAscent(), 0f)
        assertEquals(12f, r.getDescent(), 0f)
        // the exact sum gives 91 back; the truncated one would give 90
        assertEquals(91, r.getAvgCadence())
        assertEquals(95, r.getMaxCadence())
        assertEquals(140, r.getAvgHeartRate())
        assertEquals(150, r.getMaxHeartRate())
        assertEquals(250, r.getAvgPower())
        assertEquals(310, r.getMaxPower())
        assertEquals(44, r.getSteps())
        assertEquals(3, r.getLaps())
        assertEquals(380f, r.getMinAltitude(), 0f)
        assertEquals(420f, r.getMaxAltitude(), 0f)
    }

    /** The stored form of version 1: the fields of version 0, then cadence and steps. */
    private fun version1Bytes(withCadence: Boolean): ByteArray {
        val body = ByteWriter()
        body.writeInt(5)            // count
        body.writeLong(2_000L)      // start
        body.writeLong(9_000L)      // end
        body.writeFloat(800f)       // distance
        body.writeFloat(300f)       // lap distance
        body.writeLong(-6_000L)     // moving time, stored with a sign
        body.writeLong(7_000L)      // elapsed time
        repeat(9) { body.writeFloat(0f) }  // max speed .. work
        body.writeFloat(0f)         // two unused slots
        body.writeFloat(0f)
        if (withCadence) {
            body.writeInt(40)       // cadence sum: 80 per minute over 30 s
            body.writeLong(30_000L)
            body.writeInt(85)
            body.writeInt(120)      // steps
        }
        val w = ByteWriter()
        w.writeInt(if (withCadence) 1 else 0)
        w.writeInt(body.size())
        w.writeBytes(body.toByteArray())
        return w.toByteArray()
    }

    @Test
    fun olderVersionsReadWithTheirMissingFieldsEmpty() {
        val v1 = readBack(version1Bytes(true))
        assertEquals(5, v1.getCount())
        assertEquals(800f, v1.getDistance(), 0f)
        // a time stored with a sign reads as its size
        assertEquals(6_000L, v1.getMovingTime())
        assertEquals(80, v1.getAvgCadence())
        assertEquals(85, v1.getMaxCadence())
        assertEquals(120, v1.getSteps())
        // fields of versions 2 to 4 were never stored
        assertEquals(0, v1.getAvgHeartRate())
        assertEquals(0, v1.getLaps())
        assertEquals(0, v1.getAvgPower())
        assertEquals(Float.POSITIVE_INFINITY, v1.getMinAltitude(), 0f)
        assertEquals(Float.NEGATIVE_INFINITY, v1.getMaxAltitude(), 0f)

        val v0 = readBack(version0OrOne())
        assertEquals(7_000L, v0.getElapsedTime())
        assertEquals(0, v0.getAvgCadence())
        assertEquals(0, v0.getSteps())
    }

    private fun version0OrOne() = version1Bytes(false)

    @Test
    fun averagesAreWeightedByDurationAlsoAcrossMergedTracks() {
        val a = RideSummary()
        a.addHeartRateSample(110, 100, 60_000L)    // 100 bpm for 1 min
        a.addPowerSample(220, 200, 30_000L)        // 200 W for 30 s
        a.addCadenceSample(70, 60, 120_000L)       // 60 per minute for 2 min
        val b = RideSummary()
        b.addHeartRateSample(175, 160, 180_000L)   // 160 bpm for 3 min
        b.addPowerSample(150, 100, 10_000L)        // 100 W for 10 s
        b.addCadenceSample(95, 90, 60_000L)        // 90 per minute for 1 min
        a.merge(b)
        // (100*1 + 160*3) / 4 = 145, not the plain mean 130
        assertEquals(145, a.getAvgHeartRate())
        assertEquals(175, a.getMaxHeartRate())
        // (200*30 + 100*10) / 40 = 175 W
        assertEquals(175, a.getAvgPower())
        assertEquals(220, a.getMaxPower())
        // (60*2 + 90*1) / 3 = 70
        assertEquals(70, a.getAvgCadence())
        assertEquals(95, a.getMaxCadence())
    }

    @Test
    fun mergeSumsAmountsAndKeepsBoundsOfTheSideWithAltitude() {
        val a = RideSummary()
        a.setStartTime(5_000L)
        a.setEndTime(8_000L)
        a.addDistance(100f)
        a.addMovingTime(1_000L)
        a.setMaxSpeed(4f)
        a.addAltitude(200f)
        a.addAltitude(250f)
        a.setLaps(1)
        val b = RideSummary()
        b.setStartTime(2_000L)
        b.setEndTime(6_000L)
        b.addDistance(50f)
        b.addMovingTime(3_000L)
        b.setMaxSpeed(9f)
        b.setLaps(2)
        a.merge(b)
        assertEquals(2_000L, a.getStartTime())
        assertEquals(8_000L, a.getEndTime())
        assertEquals(150f, a.getDistance(), 0f)
        assertEquals(4_000L, a.getMovingTime())
        assertEquals(9f, a.getMaxSpeed(), 0f)
        assertEquals(3, a.getLaps())
        // b never saw an altitude: a's bounds stay
        assertEquals(200f, a.getMinAltitude(), 0f)
        assertEquals(250f, a.getMaxAltitude(), 0f)
        // speed: 150 m over 4 s of moving time
        assertEquals(37.5f, a.getSpeedFor(false), 1e-6f)
    }

    @Test
    fun mergeIntoFreshSummaryTakesStartTime() {
        val total = RideSummary()
        val b = RideSummary()
        b.setStartTime(2_000L)
        b.setEndTime(6_000L)
        total.merge(b)
        assertEquals(2_000L, total.getStartTime())
        assertTrue(total.hasTimestamps())
    }

    @Test
    fun timesKeepNoSignAndEmptyDataShowsNoElevationOrSpeed() {
        val s = RideSummary()
        s.addMovingTime(1_000L)
        s.addMovingTime(-500L)
        assertEquals(1_500L, s.getMovingTime())
        s.setElapsedTime(-2_000L)
        assertEquals(2_000L, s.getElapsedTime())

        val empty = RideSummary()
        assertFalse(empty.hasElevationData())
        assertEquals(0f, empty.getSpeedFor(false), 0f)
        assertEquals(0, empty.getAvgHeartRate())
        empty.setMaxElevation(310f)
        assertTrue(empty.hasElevationData())
        // reset clears the elevation again
        empty.reset()
        assertFalse(empty.hasElevationData())
    }
}
