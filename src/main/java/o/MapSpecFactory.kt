package o

/**
 * Each call returns a new MapSpec with nothing set, so callers never share one instance.
 */
internal object MapSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        return MapSpec()
    }
}
