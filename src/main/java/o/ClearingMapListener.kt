/*
 * Empties each loaded item list in place, leaving no items.
 */
package o

class ClearingMapListener : StoreItemsListener {
    override fun onItemsLoaded(items: MutableList<FeatureQuery.Item>) {
        items.clear()
    }
}
