package o

/**
 * Each call builds a new NameSpec named FieldNames.LAYER_NAME and returns it as a FieldSpec.
 */
internal object LayerNameNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.LAYER_NAME
        return nameSpec
    }
}
