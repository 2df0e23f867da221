/*
 * Describes three WMTS maps, one basic map and two for a second area. Each map id selects its own
 * capabilities document. configure() gives all three the same zoom range, attribution, spacing and
 * loader timeout, and sets the title, layer ids and image per id. The cache key and projection
 * name are null for every id.
 */
package o

class NorwayPolarMap(mapId: Int) : WmtsTileSource(mapId) {
    override fun cacheKey(): String? {
        return null
    }

    override fun capabilitiesUrl(): String? {
        // An unknown id gives a null URL here. configure() throws for the same ids.
        return when (mapId) {
            310 -> {
                "http://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Basiskart_JanMayen_WMTS_25829/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
            }
            311 -> {
                "http://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Basiskart_Svalbard_WMTS_25833/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
            }
            312 -> {
                "http://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Ortofoto_Svalbard_WMTS_25833/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
            }
            else -> null
        }
    }

    override fun configure() {
        minZoom = 9
        maxZoom = 22
        provider = "Norwegian Polar Institute"
        copyright = "<a href=\"http://www.npolar.no\">© Norwegian Polar Institute</a>"
        layerId = 270
        setCountries("Norway")
        when (mapId) {
            310 -> {
                title = "Jan Mayen, basic"
                setLayerIds(1)
                setImage("no_polar_institude_jan_mayen_basis.jpg")
            }
            311 -> {
                title = "Svalbald, basic"
                setLayerIds(1)
                setImage("no_polar_institude_svalbard_basis.jpg")
            }
            312 -> {
                title = "Svalbald, orto"
                // The orthophoto map uses a different layer id from the two basic maps.
                setLayerIds(8)
                setImage("no_polar_institude_svalbard_orto.jpg")
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }
        // Spacing and timeout are set after the id check, so they apply only to supported ids.
        tileUrls.setSpacing(4)
        tileLoader.timeout = 0
    }

    override fun projectionName(): String? {
        return null
    }
}
