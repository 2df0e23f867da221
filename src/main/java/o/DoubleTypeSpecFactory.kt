/*
 * Each call builds a new TypeSpec named FieldNames.DOUBLE and returns it as a FieldSpec.
 */
package o

internal object DoubleTypeSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val typeSpec = TypeSpec()
        typeSpec.name = FieldNames.DOUBLE
        return typeSpec
    }
}
