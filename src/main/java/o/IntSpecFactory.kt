/*
 * Each call returns a new IntSpec with nothing set, so callers never share one instance.
 */
package o

internal object IntSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        return IntSpec()
    }
}
