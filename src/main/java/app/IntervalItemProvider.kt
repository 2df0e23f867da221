/*
 * Supplies list items to a lazy layout, taking counts and keys from an interval content provider
 * and a key-index map. render wraps each item in a pinnable group tied to the layout state's
 * pinned items, finds the interval holding the item and runs its content with the item's index
 * inside that interval. The group's end registers an update scope that renders the same item
 * again.
 */
package app

class IntervalItemProvider(
        private val state: ListLayoutState,
        private val provider: IntervalContent<ItemInterval>,
        private val keyIndexMap: KeyIndexMap
) : ItemProvider {

    private val itemScope = DefaultItemScope

    override fun itemCount(): Int = provider.itemCount()

    override fun render(id: Int,
                        kMutableState: Any?,
                        c: UiComposer, i: Int
    ) {
        val composer = c.startGroup(-1201380429)

        ItemPinning.pinnableItem(kMutableState, id, state.pinnedItems(),
                LambdaFactory.create(composer, 1142237095, true, { c2, i2 ->
                    // nothing changed, skip the content
                    if ((i2 and 11) == 2 && c2.isSkipping()) {
                        c2.skipToGroupEnd()
                    } else {
                        // For id 13 in an interval starting at 10, the content receives local
                        // index 3.
                        val interval = provider.intervals().get(id)
                        interval.value().itemContent()
                                .invoke(itemScope, id - interval.startIndex(), c2, 0)
                    }
                }), composer, i shl 3 and 112 or 3592
        )
        // restart with the same arguments
        composer.endGroup()?.updateScope { c2: UiComposer, _: Int ->
            render(
                    id,
                    kMutableState,
                    c2,
                    ChangedFlags.update(i or 1)
            )
        }
    }

    override fun getKey(i: Int): Any? {

        // Keys from keyIndexMap take precedence; the provider's own key is used only when the map
        // returns null.
        return keyIndexMap.getKey(i) ?: provider.getKey(i)

    }

    /**
     * Get index of the item with the given key.
     *
     * @return the index.
     */
    override fun getIndex(kMutableState: Any?): Int = keyIndexMap.getIndex(kMutableState)

    override fun equals(other: Any?):Boolean {
        if (this === other) return true
        if (other !is IntervalItemProvider) return false
        // Equality and hashCode rest on provider alone, so state and keyIndexMap are ignored.
        return provider == other.provider
    }

    override fun hashCode(): Int = provider.hashCode()
}
