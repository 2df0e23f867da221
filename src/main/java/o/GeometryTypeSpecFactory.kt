/*
 * Each call builds a new TypeSpec named FieldNames.GEOMETRY and returns it as a FieldSpec.
 */
package o

internal object GeometryTypeSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val typeSpec = TypeSpec()
        typeSpec.name = FieldNames.GEOMETRY
        return typeSpec
    }
}
