package o

/**
 * Speed factors used while no speed of the user is known.
 */
object SpeedDefaults {

    /** Factor while the GPS is off: the floor of the measured factors (see LocationTracker.factorFor). */
    const val defaultFactor = 0.5f
}
