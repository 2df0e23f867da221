package o

/**
 * Each call builds a new NameSpec named FieldNames.PROJECT_NAME and returns it as a FieldSpec.
 */
internal object ProjectNameNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.PROJECT_NAME
        return nameSpec
    }
}
