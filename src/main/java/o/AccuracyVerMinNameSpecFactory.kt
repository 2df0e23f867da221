/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_VER_MIN and returns it as a FieldSpec.
 */
package o

internal object AccuracyVerMinNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_VER_MIN
        return nameSpec
    }
}
