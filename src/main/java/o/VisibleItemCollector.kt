/*
 * Appends each provider passed to it to the shared collected list, but only if it is visible and,
 * when requireWritable is set, also writable.
 */
package o

internal class VisibleItemCollector(val requireWritable: Boolean, val collected: ArrayList<OnlineMapProvider>) : Function1<OnlineMapProvider, Unit> {
    override fun invoke(provider: OnlineMapProvider) {
        if (provider.visibility() != OnlineMapProvider.Visibility.VISIBLE) {
            return
        }
        if (requireWritable && !provider.isWritable()) {
            return
        }
        collected.add(provider)
    }
}
