/*
 * An overlay callback that accepts only layers keyed MAP_ITEM_SINGLE_FEATURE and is never
 * exclusive.
 */
package o

class SingleFeatureFilter internal constructor() : DefaultOverlayCallbacks() {
    fun isExclusive(): Boolean = false

    override fun accept(item: MapItemLayer): Boolean {
        return item.key == "MAP_ITEM_SINGLE_FEATURE"
    }
}
