package o

/**
 * Last known location of the device (kept beside [AppContext] as it needs [LocationTracker], which
 * joins the build with the start group).
 */
val AppContext.location: Location2
    get() = LocationTracker.lastLocation()
