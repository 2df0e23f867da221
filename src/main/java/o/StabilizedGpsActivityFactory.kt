package o

/**
 * Each call builds a new instance.
 */
object StabilizedGpsActivityFactory : Function0<StabilizedGpsActivity> {
    override fun invoke() = StabilizedGpsActivity()
}
