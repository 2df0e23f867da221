package o

/**
 * Builds a TypeSpec rather than a NameSpec, named by FieldNames.GEOMETRY.
 */
internal object FieldNames5 : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val typeSpec = TypeSpec()
        typeSpec.name = FieldNames.GEOMETRY
        return typeSpec
    }
}
