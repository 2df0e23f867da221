/*
 * Sets up one fixed online tile map entirely in the constructor. Attribution, zoom range and
 * country list are assigned first. The map id then chooses the title, layer ids and tile address,
 * and any id other than 926 throws.
 */
package o

class CentralEuropeOpenMap(mapId: Int) : OnlineMapProvider(mapId) {
  init {
    visibility = OnlineMapProvider.Visibility.VISIBLE
    minZoom = 8
    maxZoom = 26
    provider = "OpenMaps"
    copyright = "Copyright (c) 2007-2014 OpenMaps Foundation"
    layerId = 450
    setCountries("Austria", "Czech Republic", "Hungary", "Romania", "Slovakia", "Ukraine")
    when (mapId) {
        926 -> {
        title = "OpenMaps"
        setLayerIds(2)
        // The URL list and the tile loader get the same pattern and zoom expression, so both build
        // the same addresses.
        tileUrls.addUrl("http://tmap.elte.hu/tilesosm/1/{z}/{x}/{y}.png", "{z}-8")
        tileLoader.addUrl("http://tmap.elte.hu/tilesosm/1/{z}/{x}/{y}.png", "{z}-8")
        tileLoader.timeout = 5000
      }
      else -> throw IllegalArgumentException("Unsupported map: $mapId")
    }
  }
}
