package o

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The main map's camera transform (MatrixTransform, under CameraCoordinateTransform) is copied
 * whole: a copy waits while an update of the source holds its lock, so it never takes a
 * half-rebuilt matrix or a matrix and inverse that disagree.
 */
@RunWith(RobolectricTestRunner::class)
class MatrixTransformCopyTest {

    @Test
    fun copyWaitsForARunningUpdate() {
        val source = MatrixTransform()
        val target = MatrixTransform()
        val lock = MatrixTransform::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(source)!!
        val copier = Thread { target.copyFrom(source) }
        synchronized(lock) {
            // an update of the source runs now
            copier.start()
            copier.join(500)
            assertTrue(copier.isAlive)
        }
        copier.join()
    }
}
