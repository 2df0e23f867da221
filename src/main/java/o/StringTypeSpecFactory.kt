package o

/**
 * Each call builds a new TypeSpec named FieldNames.STRING and returns it as a FieldSpec.
 */
internal object StringTypeSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val typeSpec = TypeSpec()
        typeSpec.name = FieldNames.STRING
        return typeSpec
    }
}
