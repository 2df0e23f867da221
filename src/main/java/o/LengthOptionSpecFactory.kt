package o

/**
 * Each call returns a new OptionSpec named FieldNames.LENGTH and marked required, with nullable
 * not set here.
 */
internal object LengthOptionSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val optionSpec = OptionSpec()
        optionSpec.name = FieldNames.LENGTH
        optionSpec.required = true
        return optionSpec
    }
}
