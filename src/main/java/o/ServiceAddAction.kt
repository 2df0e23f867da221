/*
 * Popup action that hands its captured row, not the argument, to the dialog's addItem.
 */
package o

internal class ServiceAddAction(
    private val host: WsSearchDialog,
    private val item: ListItem
) : Function1<ListItem, Boolean> {

    override fun invoke(e: ListItem): Boolean {
        host.addItem(item)
        return true
    }
}
