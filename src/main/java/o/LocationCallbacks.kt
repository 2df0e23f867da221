package o

/**
 * Callbacks of the current location.
 */
object LocationCallbacks {

    /**
     * Receives each new current location.
     */
    interface Listener {
        fun onLocationChanged(loc: Location2)
    }
}
