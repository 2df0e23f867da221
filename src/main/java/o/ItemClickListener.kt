/*
 * Routes a tapped row in the service list to the dialog's addItem.
 */
package o

class ItemClickListener(private val host: WsSearchDialog) : TagChipBinderBase.OnItemClickListener {

    override fun onItemClick(adapter: TagChipBinderBase, item: ListItem, position: Int) {
        host.addItem(item)
    }

}
