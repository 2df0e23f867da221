package o

/**
 * Provide new instance of the [AltitudePressure] preference.
 */
internal object AltitudePressureFactory : () -> AltitudePressure {
    /**
     * Returns a new preference on each call, with zero as the default when nothing is stored.
     */
    override fun invoke(): AltitudePressure {
        return AltitudePressure(
            default = 0f,
            key = "KEY_F_ALT_PRESSURE_P0_ALTITUDE")
    }
}
