/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_VER_MAX and returns it as a FieldSpec.
 */
package o

internal object AccuracyVerMaxNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_VER_MAX
        return nameSpec
    }
}
