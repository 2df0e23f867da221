package o

/**
 * Holder of the running [Navigation], as the location tracker reaches it: the navigation takes
 * the received location before the other location listeners, and its guided track gives the
 * route type.
 */
object NavigationHolder : BackgroundTask {

    /** This object, for callers that reach it as an instance. */
    val instance: NavigationHolder
        get() = this

    /** The running navigation, `null` when none runs. */
    fun navigation(): Navigation? = if (Navigation.isActive) Navigation else null

    /** Track the running guidance follows, `null` when none. */
    fun activeTrack(): Track2? = AppContext.guidance.trackOrNull()

    /**
     * Received location for the navigation. No route engine places it on the route in this
     * build, so the navigation keeps no position of its own ([Navigation.hasPosition] stays as
     * it is) and the listeners get the received location.
     */
    override fun onLocationChanged(l: Location2) {
    }
}
