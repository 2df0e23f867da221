package o

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.ZonedDateTime
import java.time.ZoneOffset

/**
 * Where the sun stands (`SolarCalculator.calcSunPosition`, which `SunPositionCache` gives the
 * compass and sky plot for the last location): azimuth clockwise from north and zenith angle in
 * degrees for an instant in UTC. The expected values are those of NOAA's solar calculator
 * (declination 23.44° at the June solstice, -22.96° on 1 January, -7.68° on 29 February 2020).
 */
class SunPositionRulesTest {

    private fun at(y: Int, mo: Int, d: Int, h: Int, mi: Int, s: Int) =
        ZonedDateTime.of(y, mo, d, h, mi, s, 0, ZoneOffset.UTC).toInstant().toEpochMilli()

    /** Difference of two azimuths on the circle. */
    private fun assertAzimuth(expected: Double, actual: Double, delta: Double) {
        val diff = ((actual - expected) % 360.0 + 540.0) % 360.0 - 180.0
        assertEquals("azimuth $actual", 0.0, diff, delta)
    }

    @Test
    fun noonSunStandsOnTheMeridianAtTheLatitudeLessItsDeclination() {
        // solar noon at Greenwich on 21 June 2021 is 12:01:40 UTC
        val noon = at(2021, 6, 21, 12, 1, 40)
        val north = SolarCalculator.calcSunPosition(noon, 50.0, 0.0)
        assertAzimuth(180.0, north.azimuth, 0.3)
        assertEquals(50.0 - 23.44, north.zenith, 0.1)
        // south of the equator the noon sun stands in the north
        val south = SolarCalculator.calcSunPosition(noon, -35.0, 0.0)
        assertAzimuth(0.0, south.azimuth, 0.3)
        assertEquals(35.0 + 23.44, south.zenith, 0.1)
        // 90° east, noon comes six hours earlier
        val east = SolarCalculator.calcSunPosition(at(2021, 6, 21, 6, 1, 40), 50.0, 90.0)
        assertAzimuth(180.0, east.azimuth, 0.3)
        assertEquals(26.56, east.zenith, 0.1)
    }

    @Test
    fun morningSunStandsEastAndAfternoonSunWest() {
        // equinox on the equator: sunrise due east, sunset due west
        val rise = SolarCalculator.calcSunPosition(at(2021, 3, 20, 6, 7, 30), 0.0, 0.0)
        assertAzimuth(90.06, rise.azimuth, 0.3)
        assertEquals(89.99, rise.zenith, 0.1)
        val set = SolarCalculator.calcSunPosition(at(2021, 3, 20, 18, 7, 30), 0.0, 0.0)
        assertAzimuth(270.14, set.azimuth, 0.3)
        assertEquals(90.05, set.zenith, 0.1)
        // three hours either side of noon at 50° N in June
        val morning = SolarCalculator.calcSunPosition(at(2021, 6, 21, 9, 0, 0), 50.0, 0.0)
        assertAzimuth(109.95, morning.azimuth, 0.3)
        assertEquals(44.08, morning.zenith, 0.1)
        val afternoon = SolarCalculator.calcSunPosition(at(2021, 6, 21, 15, 0, 0), 50.0, 0.0)
        assertAzimuth(249.12, afternoon.azimuth, 0.3)
        assertEquals(43.52, afternoon.zenith, 0.1)
    }

    @Test
    fun januaryAndFebruaryCountFromThePreviousYear() {
        // the day number treats January and February as months 13 and 14 of the year before
        val newYear = SolarCalculator.calcSunPosition(at(2021, 1, 1, 12, 3, 30), 50.0, 0.0)
        assertAzimuth(179.96, newYear.azimuth, 0.3)
        assertEquals(72.96, newYear.zenith, 0.1)
        val leapDay = SolarCalculator.calcSunPosition(at(2020, 2, 29, 12, 0, 0), 50.0, 0.0)
        assertAzimuth(176.36, leapDay.azimuth, 0.3)
        assertEquals(57.75, leapDay.zenith, 0.1)
        // 1 March follows the leap day: declination -7.29°, equation of time -12.3 min
        val march = SolarCalculator.calcSunPosition(at(2020, 3, 1, 12, 0, 0), 50.0, 0.0)
        assertEquals(57.75 - 0.39, march.zenith, 0.15)
    }

    @Test
    fun sunBelowTheHorizonHasAZenithOverNinety() {
        // Sydney, 7:00 on 22 December local time: low in the east-south-east
        val sydney = SolarCalculator.calcSunPosition(at(2021, 12, 21, 20, 0, 0), -33.87, 151.21)
        assertAzimuth(109.0, sydney.azimuth, 0.3)
        assertEquals(75.92, sydney.zenith, 0.1)
        // 60° S, 120° W at 04:00 local time in June: night
        val night = SolarCalculator.calcSunPosition(at(2021, 6, 21, 12, 0, 0), -60.0, -120.0)
        assertAzimuth(104.46, night.azimuth, 0.3)
        assertEquals(125.24, night.zenith, 0.1)
        assertEquals(-35.24, night.getElevation(), 0.1)
    }
}
