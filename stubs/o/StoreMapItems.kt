package o

// Stands in for the store server's items of a map area and their details (asked for by the
// store's map page, StoreFragmentMapModel): the store server stand-in serves neither, so every
// request fails.
object StoreMapItems {

    /** Items of the store within [area] (of the store page [regionId]); always fails here. */
    fun load(area: MapArea, regionId: String?): List<StoreItemBase> =
            throw java.io.IOException("store server: no items of a map area")

    /** Detail of [item]; always fails here. */
    fun loadDetail(item: StoreItemBase): StoreDataItemDetail =
            throw java.io.IOException("store server: no detail of item ${item.id}")
}
