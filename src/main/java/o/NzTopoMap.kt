/*
 * Describes a WMTS map of New Zealand for id 550, set up in configure() rather than in an init
 * block. configure() sets visibility, attribution, provider, country, hiking type and icon, a tile
 * expiration and a 2000 sub layer timeout. The max zoom lives in its own field, behind overrides
 * that cap it at 24 for id 550. The capabilities URL, layer id and CRS return values only for id
 * 550, and null otherwise.
 */
package o

class NzTopoMap(mapId: Int) : WmtsTileSource(mapId) {
    /**
     * Stays 0 until setMaxZoom runs, and getMaxZoom returns it.
     */
    private var clampedMaxZoom = 0
    override fun configure() {
        setVisibility(Visibility.VISIBLE)
        name = "NzTopoMaps"
        attribution =
            "<a href=\"http://www.linz.govt.nz/\">Land Information New Zealand (LINZ)</a>" +
                    " and licensed by LINZ for re-use under the <a href=\"http://creativecommons.org/licenses/by/4.0/\" >" +
                    "Creative Commons Attribution 4.0 International licence"
        providerId = 300
        countries = arrayOf("New Zealand")
        when (mapId) {
            550 -> {
                // nztopo maps
                layerName = "Classic"
                // hiking
                types = intArrayOf(2)

                icon = "nztopomaps_classic.png"
            }
            else -> throw IllegalArgumentException("Unsupported provider:$mapId")
        }
        // 365 * 24 gives 8760.
        tileLayer().setExpiration(365 * 24, true)
        subLayer().timeout = 2000
    }

    override fun getMaxZoom(): Int {
        return clampedMaxZoom
    }

    override fun setMaxZoom(zoom: Int) {
        // For example, 26 becomes 24 and 20 stays 20; any other id keeps its value.
        clampedMaxZoom = if (mapId == 550 && zoom > 24) 24 else zoom
    }

    override fun capabilitiesUrl(): String? {
        if (mapId == 550) {
            return "https://data.linz.govt.nz/services;key=YOUR_API_KEY/wmts/1.0.0/layer/50767/WMTSCapabilities.xml"
        }
        return null
    }

    override fun layerId(): String? {
        if (mapId == 550) {
            return "layer-50767"
        }
        return null
    }

    override fun crs(): String? {
        if (mapId == 550) {
            return "EPSG:3857"
        }
        return null
    }
}
