package o

import android.graphics.Camera
import android.graphics.Matrix
import o.Geometry2.FloatPoint as Point

/**
 * Keeps a forward matrix and its inverse. Every use goes through lock so that they and the shared
 * buffers change together.
 */
class MatrixTransform {

    private var isIdentity : Boolean = true
    private val matrix : Matrix = Matrix()
    private val inverse : Matrix = Matrix()
    private val lock : Any = Any()

    private val pointBuffer = FloatArray(2)
    private val inputBuffer = FloatArray(2)
    private val outputBuffer = FloatArray(2)

    fun update(rx: Float, rz: Float,
               desScale : Float,
               lonLatScale : Float,
               currentWidth : Int, currentHeight : Int,
               centerX : Float, centerY : Float,
               currentMapWidth : Int, currentMapHeight : Int) {
        synchronized(lock) {
            matrix.reset()
            val cam = Camera()
            cam.rotateX(rx)
            cam.rotateY(0F)
            cam.rotateZ(rz)
            cam.getMatrix(matrix)
            // Android applies pre before and post after the camera rotation. A point is first
            // moved so the map centre is the origin, then rotated, then scaled per axis, then
            // moved to the view centre plus the offset.
            matrix.preTranslate(-currentMapWidth / 2f, -currentMapHeight / 2f)
            matrix.postScale(desScale, lonLatScale)
            matrix.postTranslate(
                    currentWidth.toFloat() / 2f + centerX,
                    currentHeight.toFloat() / 2f + centerY
            )
            // Cached so the map calls can skip matrix work when nothing changes.
            isIdentity = matrix.isIdentity
            inverse.set(matrix)
            inverse.invert(inverse)
        }
    }

    fun copyFrom(other : MatrixTransform) {
        synchronized(other.lock) {
            synchronized(lock) {
                this.matrix.set(other.matrix)
                this.inverse.set(other.inverse)
                this.isIdentity = other.isIdentity
            }
        }
    }

    /**
     * Always returns a new Point, even for identity, so callers never share the buffer.
     */
    fun mapPoint(point : Point) : Point {
        synchronized(lock) {
            if (!isIdentity) {
                pointBuffer[0] = point.x
                pointBuffer[1] = point.y
                matrix.mapPoints(pointBuffer)
                return Point(pointBuffer[0], pointBuffer[1])
            }
            return Point(point.x, point.y)
        }
    }

    /**
     * Maps the array in place as x, y pairs.
     */
    fun mapPoints(mPoint : FloatArray) {
        synchronized(lock) {
            if (!isIdentity) {
                matrix.mapPoints(mPoint)
            }
        }
    }

    fun mapPoint(x : Float, y : Float) : FloatArray {
        synchronized(lock) {
            val tr = floatArrayOf(x, y)
            if (!isIdentity) {
                matrix.mapPoints(tr)
            }
            return tr
        }
    }

    fun inverseMapPoint(point : Point) : Point {
        synchronized(lock) {
            if (!isIdentity) {
                inputBuffer[0] = point.x
                inputBuffer[1] = point.y
                // Separate input and output buffers keep the source coordinates intact while
                // mapping.
                inverse.mapPoints(outputBuffer, 0, inputBuffer, 0, 1)
                return Point(outputBuffer[0], outputBuffer[1])
            }
            return Point(point.x, point.y)
        }
    }

    fun copyMatrix() = synchronized(lock) { Matrix(matrix) }

    /** Copy of the forward matrix (same as [copyMatrix]). */
    fun getMatrix(): Matrix = copyMatrix()

    /** Same as [inverseMapPoint]. */
    fun invertPoint(point : Point) : Point = inverseMapPoint(point)

    /** Same as [mapPoint] of x and y. */
    fun mapXy(x : Float, y : Float) : FloatArray = mapPoint(x, y)

    /**
     * Sets the transform of a camera: its map is turned by [rotation] and tilted by [tilt] around
     * the middle of a view of [width] x [height] px, scaled per axis and moved by the offset.
     * [bearing] and [zoom] are the camera's raw bearing and scale: the rotation and the screen
     * coordinates already hold them, so they don't change the matrix.
     */
    fun configure(offsetX: Float, offsetY: Float, scaleX: Float, scaleY: Float, rotation: Float,
                  bearing: Float, tilt: Float, zoom: Float, width: Int, height: Int) {
        update(tilt, rotation, scaleX, scaleY, width, height, offsetX, offsetY, width, height)
    }
}
