/*
 * Builds an invisible placeholder provider for ids 0 to 6, where each id sets a name and a URL
 * template, and ids 4 and 5 also set the tile size to 512. The zoom bounds are read from
 * ProviderNames.DEFAULT, and the tile limit is fixed at 510 before the id is checked. An unknown
 * id throws IllegalArgumentException. Both tile sets then get the same URL and pattern.
 */
package o

open class BlankMapProvider(mapId: Int) : MapCreator(mapId) {

    init {
        this.setVisibility(Visibility.INVISIBLE)
        this.setMinZoom(ProviderNames.DEFAULT.getTileLimit())
        this.setMaxZoom(ProviderNames.DEFAULT.getTileSize())
        this.setProviderName("Blank")
        this.setTileLimit(510)
        var url = ""
        var error = ""
        when (mapId) {
            0 -> {
                this.setMapName("Light")
                url = "https://bmLight/{z}/{x}/{y}"
            }
            1 -> {
                this.setMapName("VectorMapsForge256")
                // Ids 1, 3, 4, 5 and 6 share this same adaptive URL template and differ only in
                // name and, for 4 and 5, tile size.
                url = "https://bmAdaptive/{z}/{x}/{y}"
            }
            2 -> {
                this.setMapName("Dark")
                url = "https://bmDark/{z}/{x}/{y}"
            }
            3 -> {
                this.setMapName("VectorImg")
                url = "https://bmAdaptive/{z}/{x}/{y}"
            }
            4 -> {
                this.setTileSize(512)
                this.setMapName("WMS")
                url = "https://bmAdaptive/{z}/{x}/{y}"
            }
            5 -> {
                this.setTileSize(512)
                this.setMapName("VectorMapsForge512")
                url = "https://bmAdaptive/{z}/{x}/{y}"
            }
            6 -> {
                this.setMapName("Adaptive")
                url = "https://bmAdaptive/{z}/{x}/{y}"
            }
            else -> {
                error = "Unsupported provider: $mapId"
            }
        }
        // Only the else branch fills error, so a non-empty message means the id matched no map.
        if (error.length > 0) {
            throw IllegalArgumentException(error)
        }
        mainTiles().setUrl(url, "{z}-8")
        // The main tiles get a cache value of 0 with the flag true, where the other providers here
        // pass 120 or 336.
        mainTiles().setCache(0, true)
        previewTiles().setUrl(url, "{z}-8")
        previewTiles().setDelay(0)
    }

    /**
     * This is true whenever the stored limit is anything other than 4, so with the 510 set in init
     * it returns true unless a later setTileLimit(4) call changes it.
     */
    override fun hasCustomTileLimit(): Boolean {
        return this.getTileLimit() != 4
    }

    /**
     * This always returns true, whatever the map id, visibility or tile settings are.
     */
    override fun isAvailable(): Boolean {
        return true
    }
}
