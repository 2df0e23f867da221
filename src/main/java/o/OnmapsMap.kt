/*
 * Configures four variants of a subscription topographic WMTS map. All four share one capabilities
 * URL, projection, description and country. The map id picks the title and cache key, and id 20
 * also gets its own layer id. configure() finishes by setting the tile handler and passing the
 * fully set-up source to SubtitleRules.
 */
package o

class OnmapsMap(mapId: Int) : WmtsTileSource(mapId) {
  protected override fun configure() {
    visibility = OnlineMapProvider.Visibility.VISIBLE
    provider = "onmaps"
    copyright = "©GeoBasis-DE/BKG/ZSHH/2019, powered by geoGLIS"
    layerId = 121
    setCountries("Germany")
    // Three layer ids are shared by all four variants.
    setLayerIds(12, 2, 3)
    description =
        "<ul><li>Detailed and highly accurate topographic map of Germany on a scale of 1: 10,000 to 1: 1,000,000</li>" +
            "<li>The onmaps map is generated from official data (ATKIS + ALKIS) from the Federal Agency for Cartography and Geodesy (BKG) and the state surveying administrations of the federal states.</li>" +
            "<li>The map contains detailed information on paths, topographical waypoints, building outlines, contour lines and information on land use and landscape structure</li>" +
            "<li>The subscription contains the onmaps layouts \"Pastel\", \"Dezent\", \"TK25\" and \"Dezent mit Höhenschummung\". You can find an overview of our color layouts at viewer.onmaps.de </li>" +
            "<li>With the subscription, the onmaps maps can be downloaded. The subscription is automatically extended as long as there are enough LoCoins. The cards are valid on the device until the subscription ends.<br></li></ul>"
    when (mapId) {
      19 -> title = "TK25"
      22 -> title = "Dezent"
      21 -> title = "Pastell"
      20 -> {
        title = "Dezent (Hillshading)"
        // This overrides the 121 assigned above, so it must stay after the common setup.
        layerId = 122
      }
      else -> throw IllegalArgumentException("Unsupported provider:$mapId")
    }
    tileHandler = TileHandler.getInstance()
    // Attached last, so the rules see the title and layer id already chosen for this id.
    SubtitleRules.attach(this)
  }

  override fun cacheKey(): String {
    // Each supported id has its own cache, and any other id gets an empty key.
    return when (mapId) {
      22 -> "onmaps_dezent_strassentexte"
      20 -> "onmaps_dezent_hillshade"
      19 -> "onmaps_tk25_strassentexte"
      21 -> "onmaps_pastell_strassentexte"
      else -> ""
    }
  }

  override fun capabilitiesUrl(): String {
    // The same capabilities document serves every variant; the variants differ only in their cache
    // keys.
    return "https://wmts.onmaps.de/1.0/YOUR_API_KEY/?service=WMTS&request=GetCapabilities"
  }

  override fun projectionName(): String {
    return "GoogleMapsCompatible"
  }
}
