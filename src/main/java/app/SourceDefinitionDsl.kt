package app

/** Builds a [SourceDefinition] by applying [block] to a new builder. */
public fun sourceDefinition(
    block: SourceDefinitions.Builder.() -> Unit,
): SourceDefinition {
    val builder: SourceDefinitions.Builder = SourceDefinitions.Builder()
    // The block fully configures the builder before build runs once.
    builder.block()

    return builder.build()
}
