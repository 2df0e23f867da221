package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The transformers between two coordinate systems (`AppContext.projectionFactory().create`, as map
 * layers and exports take them, on `ProjTransformer`): degrees of a geographic system go to the
 * projection in radians and come back in degrees, the inverse undoes the forward, one transformer is kept per ordered pair.
 */
@RunWith(RobolectricTestRunner::class)
class ProjTransformerRulesTest {

    private val utm33 = "+proj=utm +zone=33 +datum=WGS84 +units=m +no_defs"

    @Test
    fun geographicDegreesGoToUtmMetresAndBack() {
        val t = AppContext.projectionFactory().create(CrsHelper.WGS84, utm33)
        // on the zone's central meridian: 500 km false easting, northing of 45° N
        val x = doubleArrayOf(15.0)
        val y = doubleArrayOf(45.0)
        t.transform(ProjectionData(x, y, null))
        assertEquals(500000.0, x[0], 0.01)
        assertEquals(4982950.4, y[0], 0.1)

        t.transformInverse(ProjectionData(x, y, null))
        assertEquals(15.0, x[0], 1e-8)
        assertEquals(45.0, y[0], 1e-8)
    }

    @Test
    fun oneTransformerIsKeptPerOrderedPair() {
        val factory = AppContext.projectionFactory()
        val forward = factory.create(CrsHelper.WGS84, utm33)
        assertSame(forward, factory.create(CrsHelper.WGS84, utm33))
        val back = factory.create(utm33, CrsHelper.WGS84)
        assertNotSame(forward, back)

        // the reversed pair goes the other way
        val x = doubleArrayOf(500000.0)
        val y = doubleArrayOf(4982950.4)
        back.transform(ProjectionData(x, y, null))
        assertEquals(15.0, x[0], 1e-6)
        assertEquals(45.0, y[0], 1e-6)
    }
}
