/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_VER_AVG and returns it as a FieldSpec.
 */
package o

internal object AccuracyVerAvgNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_VER_AVG
        return nameSpec
    }
}
