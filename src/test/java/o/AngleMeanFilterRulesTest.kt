package o

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The compass smoothing of heading, pitch and roll (AngleMeanFilter, sized by the compass
 * smoothing setting in SensorOrientation): angles are averaged as vectors, so a mean across north
 * stays near north, results come back in 0..360, and once the buffer is full only the last
 * [size] angles count.
 */
class AngleMeanFilterRulesTest {

    @Test
    fun meanAcrossNorthAveragesVectors() {
        val f = AngleMeanFilter(5)
        f.addAngle(350.0)
        // the vector mean of 350° and 30° is 10°, an arithmetic mean would give 190°
        assertEquals(10.0, f.addAngle(30.0), 1e-9)
    }

    @Test
    fun negativeAngleComesBackPositive() {
        val f = AngleMeanFilter(3)
        assertEquals(270.0, f.addAngle(-90.0), 1e-9)
        // -90° and 450° (= 90°) are opposite; with 180° added the mean points to 180°
        f.addAngle(450.0)
        assertEquals(180.0, f.addAngle(180.0), 1e-9)
    }

    @Test
    fun fullBufferKeepsOnlyLastAngles() {
        val f = AngleMeanFilter(2)
        f.addAngle(0.0)
        assertEquals(45.0, f.addAngle(90.0), 1e-9)
        // 0° leaves the buffer: the mean of 90° and 180°
        assertEquals(135.0, f.addAngle(180.0), 1e-9)
        // 90° leaves: the mean of 180° and 270°
        assertEquals(225.0, f.addAngle(270.0), 1e-9)
    }
}
