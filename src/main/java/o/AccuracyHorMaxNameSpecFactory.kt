/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_HOR_MAX and returns it as a FieldSpec.
 */
package o

internal object AccuracyHorMaxNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_HOR_MAX
        return nameSpec
    }
}
