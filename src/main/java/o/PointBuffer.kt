package o

/** Takes a point's values: a geometry moves by the x, y read from it ([MapContext.update]). */
interface PointSink {
    val x: Double
    val y: Double
}

/**
 * A point (x, y) used again and again for the maths of one draw: [reset], then set its values
 * (`buffer[x] = y`).
 */
class PointBuffer : PointSink {

    override var x: Double = 0.0
        private set

    override var y: Double = 0.0
        private set

    fun reset() {
        x = 0.0
        y = 0.0
    }

    operator fun set(x: Double, y: Double) {
        this.x = x
        this.y = y
    }
}

/** Position of the point geometry (x, y). */
fun MapContext.position(): Geometry4.Point = Geometry4.Point(x, y)

/** Moves the point geometry by the [move]'s x, y. */
fun MapContext.update(move: PointSink) {
    coordinate()?.let {
        it.x += move.x
        it.y += move.y
    }
}
