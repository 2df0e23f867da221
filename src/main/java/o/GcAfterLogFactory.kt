package o

/**
 * Provide new instance of the [GcAfterLogPref].
 */
internal object GcAfterLogFactory : () -> GcAfterLogPref {
    /**
     * Returns a fresh preference each time it is invoked.
     */
    override fun invoke(): GcAfterLogPref {
        return GcAfterLogPref()
    }
}
