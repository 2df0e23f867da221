package o

/**
 * Each call returns a new StructSpec with nothing set, so callers never share one instance.
 */
internal object StructSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        return StructSpec()
    }
}
