package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The projection of an OruxMaps map's calibration (`ProjectionStrings.getProjection(projection,
 * datum)`, as `OruxMapsCache` reads its MapChunks element): a Transverse Mercator's items taken as
 * central meridian, latitude of origin, scale, false easting and northing; UTM by its zone;
 * Mercator on the datum; an unknown name geographic; empty or missing items refused. Each definition is checked by the metres it gives a
 * WGS84 point.
 */
@RunWith(RobolectricTestRunner::class)
class MapCalibrationProjectionRulesTest {

    private fun project(definition: String, lon: Double, lat: Double): DoubleArray {
        val x = doubleArrayOf(lon)
        val y = doubleArrayOf(lat)
        AppContext.projectionFactory().create(CrsHelper.WGS84, definition).transform(ProjectionData(x, y, null))
        return doubleArrayOf(x[0], y[0])
    }

    @Test
    fun transverseMercatorItemsAreMeridianLatitudeScaleEastingNorthing() {
        val tm = ProjectionStrings.getProjection("Transverse Mercator,9,48,0.9996,500000,100", "WGS84")
        // the natural origin lands on the false easting and northing
        val origin = project(tm, 9.0, 48.0)
        assertEquals(500000.0, origin[0], 0.01)
        assertEquals(100.0, origin[1], 0.01)
        // one degree north along the central meridian: the meridian arc of 48°..49° on WGS84
        // (111 200.0 m) times the scale 0.9996
        val north = project(tm, 9.0, 49.0)
        assertEquals(500000.0, north[0], 0.01)
        assertEquals(100.0 + 111200.0 * 0.9996, north[1], 2.0)
    }

    @Test
    fun utmTakesItsZoneFromTheSecondItem() {
        val utm = ProjectionStrings.getProjection("UTM,33", "WGS 84")
        // 15° E is the central meridian of zone 33
        val p = project(utm, 15.0, 45.0)
        assertEquals(500000.0, p[0], 0.01)
        assertEquals(4982950.4, p[1], 0.1)
        assertThrows(IllegalArgumentException::class.java) { ProjectionStrings.getProjection("UTM", "WGS84") }
    }

    @Test
    fun mercatorOnTheDatum() {
        // x = a·λ on the equator, a = 6 378 137 m: 10° is 1 113 194.9 m
        val merc = project(ProjectionStrings.getProjection("Mercator", "WGS84"), 10.0, 0.0)
        assertEquals(1113194.9, merc[0], 0.1)
        assertEquals(0.0, merc[1], 0.01)
        // y = a·ln(tan(π/4 + φ/2)·((1 − e·sinφ)/(1 + e·sinφ))^(e/2)): 45° N is 5 591 295.9 m
        assertEquals(5591295.9, project(ProjectionStrings.getProjection("Mercator", "WGS84"), 10.0, 45.0)[1], 0.5)
    }

    @Test
    fun unknownNameIsGeographicAndEmptyItemsAreRefused() {
        val geographic = project(ProjectionStrings.getProjection("Latitude/Longitude", "WGS84"), 14.4, 50.1)
        assertEquals(14.4, geographic[0], 1e-9)
        assertEquals(50.1, geographic[1], 1e-9)

        assertThrows(IllegalArgumentException::class.java) { ProjectionStrings.getProjection("", "WGS84") }
        assertThrows(IllegalArgumentException::class.java) { ProjectionStrings.getProjection("Mercator", "") }
        assertThrows(IllegalArgumentException::class.java) {
            ProjectionStrings.getProjection("Transverse Mercator,9,48,0.9996", "WGS84")
        }
    }
}
