package o

/*
 * Item that iterates over the items of a source, created with the given value provider.
 */
private class ItemSequence(
    private val source: Source,
    private val provider: ValueProvider
) : Item,
    Iterable<Item> {
    override val value: Any = provider.defaultValue()
    override val values: Iterable<Any> = emptyList()
    /**
     * Iterating this item yields the items of the source.
     */
    override val self: Iterable<Item> = this
    /**
     * Each call builds a new ItemIterator from the same source and provider.
     */
    override fun iterator(): Iterator<Item> =
        ItemIterator(
            source = source,
            provider = provider
        )
}
