/*
 * Each call returns a new BoolSpec with nothing set, so callers never share one instance.
 */
package o

internal object BoolSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        return BoolSpec()
    }
}
