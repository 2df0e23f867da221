/*
 * Callback interface for map screen events (map ready, items loaded, item click or long click,
 * items selected, map tap) where every method has an empty default body, so implementers override
 * only what they need.
 */
package o

interface StoreItemsListener {

    fun onMapReady(mapScreenView: MapScreenView) {
    }

    fun onItemsLoaded(items: MutableList<FeatureQuery.Item>) {
    }

    fun onItemClick(sibling: Geometry2.Holder, record: Location2, longClick: Boolean) {
    }

    fun onItemsSelected(sibling: Geometry2.Holder, items: MutableList<FeatureQuery.Item>) {
    }

    fun onMapTap(
        mapScreenView: MapScreenView,
        sibling: Geometry2.Holder,
        mapPosition: Geometry2.Bounds
    ) {
    }
}
