package o

/**
 * A target that tells the index a [MapLocation] stands for in it (see [MapLocation.resolve]).
 */
fun interface DialogTarget {
    fun locate(location: MapLocation): Int
}
