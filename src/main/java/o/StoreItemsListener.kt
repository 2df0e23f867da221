package o

class StoreItemsListener(
    private val setting: StoreActivity
) : StoreItemsAdapter.Listener.Callback {

    /**
     * The cast throws if itemReceiver() is not a StoreItemHandler. Unknown item types are ignored.
     */
    override fun onSelected(parent: StoreListItem) {

        // capture and pass to correct listener
        when (parent) {
            is StoreProductItem -> (setting.itemReceiver() as StoreItemHandler).showItem(parent)
            is StoreEndItem -> (setting.itemReceiver() as StoreItemHandler).endItem(parent, true)
            is StoreEntryItem -> (setting.itemReceiver() as StoreItemHandler).entryItem(parent, true)
            is StoreProviderItem -> (setting.itemReceiver() as StoreItemHandler).provide(parent)
        }
    }
}
