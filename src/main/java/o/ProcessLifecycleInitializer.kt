@file:JvmName("ProcessLifecycleInitializer")

package o

/**
 * Creates a scroll scope that moves through the items of the given state.
 */
fun createItemScrollScope(state: AudioAttributesCompatParcelizer): ItemScrollScope {
    return object : ItemScrollScope {
        override fun firstVisibleItemIndex(): Int = state.firstVisibleItemIndex()

        override fun firstVisibleItemOffset(): Int = state.firstVisibleItemOffset()

        // index of the last visible item
        override fun read(): Int = state.layoutInfo().visibleItems().last().write()

        override fun itemCount(): Int = state.itemCount()

        // offset of the visible item with the given index, 0 if it is not visible
        override fun itemOffset(index: Int): Int =
            state.layoutInfo().visibleItems().firstOrNull { it.write() == index }?.read() ?: 0

        override fun snapToItem(scope: ScrollActions, index: Int, offset: Int) {
            // The scroll scope is not used; index and offset go straight to the state.
            state.read(index, offset)
        }

        /**
         * Example: index 5, state.write() 2, item size 100 and spacing 8, offset 20 gives (5 - 2)
         * * 108 + 20 = 344.
         */
        override fun calculateDistanceTo(index: Int, offset: Int): Float =
            (index - state.write()).toFloat() * write() + offset

        override suspend fun write(block: suspend ScrollActions.() -> Unit) {
            state.scroll(block = block)
        }

        // size of a single item including the spacing
        override fun write(): Int = state.itemSize() + state.itemSpacing()
    }
}
