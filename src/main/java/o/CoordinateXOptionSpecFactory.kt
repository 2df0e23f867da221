/*
 * Each call returns a new OptionSpec named FieldNames.COORDINATE_X and marked both nullable and
 * required.
 */
package o

internal object CoordinateXOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.COORDINATE_X
        optionSpec.nullable = true
        optionSpec.required = true
        return optionSpec
    }
}
