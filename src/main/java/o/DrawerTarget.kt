package o

/**
 * A target that tells the index a [MapLocation] stands for in it (see [MapLocation.resolve]).
 */
fun interface DrawerTarget {
    fun locate(location: MapLocation): Int
}
