package o

/**
 * Receiver of single and indexed content blocks.
 */
interface GroupedState {

    fun movableContent(
        key: Any,
        initialCompositionKey: Any,
        composition: (ListItemScope, ContentComposer, Int) -> Unit
    )

    /**
     * Items are resolved by index through keyBlock and dataBlock, either of which may return null.
     */
    fun group(
        key: Int,
        keyBlock: (Int) -> Any?,
        dataBlock: (Int) -> Any?,
        block: (ListItemScope, Int, ContentComposer, Int) -> Unit
    )

}
