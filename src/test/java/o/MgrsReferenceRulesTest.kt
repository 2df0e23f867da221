package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * MGRS references (`MgrsCodec`, as the coordinate panel and the clipboard source read them): a point
 * is written in its UTM zone and latitude band with two 100 km square letters, and the reference
 * reads back to the same point within a metre; each transform is of the one point its buffers hold.
 */
@RunWith(RobolectricTestRunner::class)
class MgrsReferenceRulesTest {

    @Test
    fun referenceNamesZoneAndBandAndReadsBack() {
        val lon = 14.4213
        val lat = 50.0875

        val reference = MgrsCodec.to(Geometry4.Point(lon, lat), false)
        assertTrue(reference, reference.replace(" ", "").matches(Regex("33U[A-Z]{2}\\d{10}")))

        val back = MgrsCodec.parse(reference)
        assertEquals(lon, back.lon, 2e-5)
        assertEquals(lat, back.lat, 2e-5)
    }
}
