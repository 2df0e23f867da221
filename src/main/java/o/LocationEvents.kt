package o

/**
 * Events of the current location, posted on the application's event bus.
 */
object LocationEvents {

    /**
     * The current location changed.
     * @param location copy of the new location
     * @param isReal `true` for a valid fix of the source, `false` for a position without one
     */
    class LocationChanged(val location: Location2, val isReal: Boolean)
}
