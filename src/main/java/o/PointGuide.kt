package o

/**
 * Guidance to one point: the way to [target] as the crow flies, measured from the last known
 * location.
 * @param text name of the target shown while guiding
 * @param target place the guidance leads to
 */
class PointGuide(text: CharSequence, private val target: Location2) : Guide(text) {

    override fun location(): Location2 = target

    /**
     * Distance (metres) from the last known location to the target, NaN while no location is
     * known.
     */
    fun distance(): Double {
        val from = LocationTracker.instance.knownLocation() ?: return Double.NaN
        return from.distanceTo(target).toDouble()
    }

    /**
     * Time (ms) to reach the target at the current speed, 0 while not moving or no location is
     * known.
     */
    fun time(): Long {
        val from = LocationTracker.instance.knownLocation() ?: return 0L
        val speed = from.speed()
        if (speed <= 0f) {
            return 0L
        }
        return (from.distanceTo(target) / speed * 1000.0).toLong()
    }
}
