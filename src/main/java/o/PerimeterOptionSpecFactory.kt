package o

/**
 * Each call returns a new OptionSpec named FieldNames.PERIMETER and marked required, with nullable
 * not set here.
 */
internal object PerimeterOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.PERIMETER
        optionSpec.required = true
        return optionSpec
    }
}
