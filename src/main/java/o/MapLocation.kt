package o

/**
 * Mutable holder of a single location value.
 *
 * @property location stored location, [Int.MIN_VALUE] when not set.
 */
class MapLocation(var location: Int) {

    /** Whether this instance has a location set. */
    fun hasLocation(): Boolean = (location != Int.MIN_VALUE)

    /**
     * Passes this holder itself, not a copy of location; the result comes wholly from the target.
     */
    fun resolve(drawer: DrawerTarget): Int {
        return drawer.locate(this)
    }

    fun resolve(dialog: DialogTarget): Int {
        return dialog.locate(this)
    }

    override fun toString(): String {
        return super.toString() + "{ location = $location }"
    }
}
