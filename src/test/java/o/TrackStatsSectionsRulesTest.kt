package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Which rows the statistics page of the track screen shows (TrackStatsFragment.buildStatsList,
 * as the page builds its list): an empty track shows every section but the weather; otherwise a
 * section shows only when its values are there (elevation for a climb or a descent), power only
 * as a row of the interesting stats, which heart rate and cadence alone don't open.
 */
@RunWith(RobolectricTestRunner::class)
class TrackStatsSectionsRulesTest {

    private val weatherWas = Dimensions.enabled

    private val header = -9223372036854775807L

    // a track of two points with no statistics yet
    private fun track() = Track2().apply {
        for (i in 0 until 2) locations.add(Location2().apply {
            lat = 50.0 + i * 0.001
            lon = 14.0
            time = 1_700_000_000_000L + i * 60_000L
        })
    }

    private fun rows(track: Track2) = TrackStatsFragment.buildStatsList(track).map { it.id }

    @Test
    fun emptyTrackShowsEverySectionButWeather() {
        Dimensions.enabled = true

        assertEquals(listOf(1202L, 1210L, 1211L, header, 1212L, 1213L, header, 1207L, 1208L, 1203L, 1204L,
            header, 1217L, 1218L, header, 1220L, 1221L, header, 1205L, 1206L, 1214L, 1219L, 1216L),
            rows(Track2()))
    }

    @Test
    fun trackWithDistanceAndTimeShowsOnlyTheirSections() {
        Dimensions.enabled = true
        val track = track()
        track.stats.addDistance(1000f)
        track.stats.addElapsedTime(600_000L)

        assertEquals(listOf(1202L, 1210L, 1211L, header, 1212L, 1213L, header, 1214L, 1216L, 1223L), rows(track))
    }

    @Test
    fun descentAloneShowsElevation() {
        Dimensions.enabled = false
        val track = track()
        track.stats.addDescent(20f)

        assertEquals(listOf(1202L, header, 1207L, 1208L, 1203L, 1204L, header, 1205L, 1206L), rows(track))
    }

    @Test
    fun powerShowsOnlyAsInterestingRow() {
        Dimensions.enabled = false
        val track = track()
        track.stats.addPowerSample(250, 200, 30_000L)

        assertEquals(listOf(1202L, header, 1219L), rows(track))
    }

    @Test
    fun heartRateAndCadenceAloneDontOpenInterestingStats() {
        Dimensions.enabled = false
        val track = track()
        track.stats.addHeartRateSample(150, 140, 60_000L)
        track.stats.addCadenceSample(90, 85, 60_000L)

        assertEquals(listOf(1202L, header, 1217L, 1218L, header, 1220L, 1221L), rows(track))
    }

    // the weather switch as it was, for a next test
    @After
    fun tearDown() {
        Dimensions.enabled = weatherWas
    }
}
