/*
 * Each call returns a new OptionSpec named FieldNames.COORDINATE_Y and marked both nullable and
 * required.
 */
package o

internal object CoordinateYOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.COORDINATE_Y
        optionSpec.nullable = true
        optionSpec.required = true
        return optionSpec
    }
}
