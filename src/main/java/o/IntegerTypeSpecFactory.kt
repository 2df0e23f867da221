package o

/**
 * Each call builds a new TypeSpec named FieldNames.INTEGER and returns it as a FieldSpec.
 */
internal object IntegerTypeSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val typeSpec = TypeSpec()
        typeSpec.name = FieldNames.INTEGER
        return typeSpec
    }
}
