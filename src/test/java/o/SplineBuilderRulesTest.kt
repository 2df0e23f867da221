package o

import androidx.constraintlayout.core.motion.utils.CurveFit
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Samples come in any order; the spline is built over their keys (hundredths) sorted.
 */
class SplineBuilderRulesTest {

    @Test
    fun smallestKeyAddedLastAfterIncreasingKeys() {
        val builder = object : SplineBuilder() {}
        for (i in 1..15) {
            builder.add(i * 100, i.toFloat())
        }
        builder.add(0, 0f)

        builder.build(CurveFit.LINEAR)

        assertEquals(0.5f, builder.interpolate(0.5f), 1e-4f)
        assertEquals(7.5f, builder.interpolate(7.5f), 1e-4f)
    }
}
