package o

import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Distances of the selection info and the map scale are shown in the length units of the
 * settings.
 */
@RunWith(RobolectricTestRunner::class)
class Panels1DistanceFormatTest {

    @Test
    fun distanceFollowsLengthUnitsOfSettings() {
        AppHolder.application = RuntimeEnvironment.getApplication()

        // metres and kilometres
        AppSettings.put("KEY_S_UNITS_LENGTH", "1")
        assertEquals("350 m", DisplayFormatter.distance().format(350.0, true))
        assertEquals("2.5 km", DisplayFormatter.distance().format(2500.0, true))

        // feet and miles: the scale measures in feet
        AppSettings.put("KEY_S_UNITS_LENGTH", "3")
        assertEquals(328.08, DisplayFormatter.niceStepper().convert(100.0), 0.01)
        assertEquals("328 ft", DisplayFormatter.distance().format(100.0, true))
        // the first commit's UnitDistance: one decimal for miles below 100 (the written DistanceFormatter gave two below 10)
        assertEquals("3.1 mi", DisplayFormatter.distance().format(5000.0, true))
    }
}
