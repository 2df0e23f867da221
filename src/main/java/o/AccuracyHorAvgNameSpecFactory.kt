/*
 * Each call builds a new NameSpec named FieldNames.ACCURACY_HOR_AVG and returns it as a FieldSpec.
 */
package o

internal object AccuracyHorAvgNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.ACCURACY_HOR_AVG
        return nameSpec
    }
}
