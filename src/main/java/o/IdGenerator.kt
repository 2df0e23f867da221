package o

/**
 * Ids of the circles that other applications send without one: the same place and radius give
 * the same id, so the sender can remove the circle again by it.
 */
object IdGenerator {

    /** Id from the [latitude] and [longitude] of a circle's centre and its [radius]; never 0. */
    fun create(latitude: Double, longitude: Double, radius: Float): Long {
        var h = java.lang.Double.doubleToLongBits(latitude)
        h = 31 * h + java.lang.Double.doubleToLongBits(longitude)
        h = 31 * h + java.lang.Float.floatToIntBits(radius)
        return if (h == 0L) 1L else h
    }
}
