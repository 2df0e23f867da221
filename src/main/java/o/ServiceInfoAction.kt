/*
 * Popup action that shows info for the captured row's service through the dialog's view model.
 */
package o

internal class ServiceInfoAction(
    private val host: WsSearchDialog,
    private val item: ListItem
) : Function1<ListItem, Boolean> {

    override fun invoke(e: ListItem): Boolean {
        host.servicePresenter.showInfo(item.extra!! as ServiceItem)
        return true
    }

}
