/*
 * Each call returns a new OptionSpec named FieldNames.COORDINATE_Z, with required and nullable not
 * set here.
 */
package o

internal object CoordinateZOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.COORDINATE_Z
        return optionSpec
    }
}
