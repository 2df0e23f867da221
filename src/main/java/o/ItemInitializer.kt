/*
 * Fills a list row from a service and stores that service as extra, marking rows whose service is
 * already added.
 */
package o

internal class ItemInitializer(private val item: ServiceItem) : Function1<ListItem, Unit> {

    override fun invoke(e: ListItem) {
        e.setIcon(item.serviceType.iconRes)
        e.setTitle(item.name)
        e.setDescription(item.description)
        e.extra = item
        if (ServiceManager.isItemAdded(item)) e.markAdded()
    }
}
