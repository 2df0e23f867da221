package o

/**
 * Each call returns a new ListSpec with nothing set, so callers never share one instance.
 */
internal object ListSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        return ListSpec()
    }
}
