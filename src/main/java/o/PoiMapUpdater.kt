package o

/**
 * Object used for updating map items on map.
 */
object PoiMapUpdater {

    /**
     * Write items into direct map overlay.
     * @param mapContent main map content.
     * @param items initialized list of items.
     */
    fun showItems(mapContent: MapContent, items: List<PoiSearchHelper.PoiHolder>) {
        // Holds one cluster overlay per style id. It is stored under a single cache key, so each
        // call replaces the overlays from the previous call.
        val overlayGroup = OverlayGroup()

        // add all to map and database list
        for (item in items) {
            // fix for a case, that item has no style
            if (item.style() == null) {
                // Items without a style are skipped. Their category cannot be found, and
                // PoiClusterOverlay needs a style to draw the icon.
                continue
            }

            // get current category overlay
            val category = item.style()!!.styleId()
            // Any entry under this id that is not a ClusterOverlay gets replaced by a new overlay.
            var overlay = overlayGroup[category] as? ClusterOverlay
            if (overlay == null) {
                // create new overlay and set properties for it
                overlay = PoiClusterOverlay().apply {
                    minZoom = 22
                    isVisibleInList = false
                    isSelectable = false
                    visibility = MapOverlay.Visibility.ALWAYS
                    collisionEnabled = false
                    mode = ClusterOverlay.Mode.BASED_ON_PREF_LP
                }

                // put to main overlay group
                overlayGroup[category] = overlay
            }

            // add point to overlay, if doesn't exists yet
            if (overlay.findItem(item.id()) == null) {
                // Items are matched by id, so a duplicate id in the list is added only once.
                overlay.addItem(item)
            }
        }

        // set new overlay group to map
        TempMapCache.put("TEMP_DB_POI_MAP_ITEM_DYNAMIC", overlayGroup)
        // also reload overlays
        mapContent.reloadOverlays()
    }

    /**
     * Clear data that were previously written into map.
     */
    fun clearItems(mapContent: MapContent) {
        // Removing the cache key and reloading clears everything showItems placed on the map.
        TempMapCache.remove("TEMP_DB_POI_MAP_ITEM_DYNAMIC")
        mapContent.reloadOverlays()
    }
}
