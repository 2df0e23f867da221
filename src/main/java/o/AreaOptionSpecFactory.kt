/*
 * Each call returns a new OptionSpec named FieldNames.AREA and marked required, with nullable not
 * set here.
 */
package o

internal object AreaOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.AREA
        optionSpec.required = true
        return optionSpec
    }
}
