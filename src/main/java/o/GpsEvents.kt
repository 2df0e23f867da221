package o

/**
 * Events of the GNSS, posted on the application's event bus.
 */
object GpsEvents {

    /**
     * The GNSS was turned on or off or changed its source.
     * @param enabled `true` when a GNSS source runs now
     */
    class StateChanged(val enabled: Boolean)
}
