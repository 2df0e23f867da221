/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_HOR_MIN and returns it as a FieldSpec.
 */
package o

internal object AccuracyHorMinNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_HOR_MIN
        return nameSpec
    }
}
