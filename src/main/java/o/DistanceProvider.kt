package o

/** Distances of points from the user's place. */
object DistanceProvider {

    /** Distance of a point whose distance is not known: so far that it lies beyond any limit. */
    fun defaultDistance(): Double = Double.MAX_VALUE
}
