package o

internal object FieldNames18 : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.COORDINATE_X
        // Sets both nullable and required, unlike the AREA and LENGTH options.
        optionSpec.nullable = true
        optionSpec.required = true
        return optionSpec
    }
}
