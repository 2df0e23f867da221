package o

/**
 * Setup item list
 *
 * @param items items to setup
 * @param itemCreator creates list item for every record
 */
fun ItemListView.setupItemList(
        items: List<ProfileRecord>,
        itemCreator: (ProfileRecord) -> ListItem
) {
    // set adapter
    setAdapter(SelectableItemView(context, items, itemCreator))

    // clear any decorations, selectors, ...
    clearDecorations()
    clearSelection()

    // setup click listener
    setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
        // The tag must be a ProfileRecord, or the cast throws.
        override fun onItemClick(adapter: ItemAdapter, li: ListItem, pos: Int) {
            // get list item
            val route = li.tag as ProfileRecord

            // check if record is linked
            val linked = when {
                // When the linked record is not found in the registry, the original record is
                // opened instead.
                RecordSelection.hasLink(route) ->
                    RecordRegistry.instance().find(route.id) as ProfileRecord?
                else -> null
            }

            // show details
            AppContext.recordsFeature().openDetail(
                    context as BaseActivity,
                    linked ?: route)
        }
    })
}
