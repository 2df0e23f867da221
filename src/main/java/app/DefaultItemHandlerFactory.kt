package app

import androidx.compose.runtime.Composable

/**
 * Factory that returns a handler which only passes the item on.
 */
internal object DefaultItemHandlerFactory : ItemHandlerFactory {

    @Composable
    override fun create(key: HandlerKey): ItemHandler {
        // The same stateless handler is returned for every key.
        return DefaultItemHandler
    }

    private object DefaultItemHandler : ItemHandler {
        override fun handle(item: AvailableItem) {
            // Every item proceeds with no check.
            item.proceed()
        }
    }
}
