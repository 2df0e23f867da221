package o

/**
 * Blank maps for ids 0 to 6. Several ids share the bmAdaptive template and differ only by name or
 * tile size.
 */
open class BlankMapProvider(mapId: Int) : MapCreator(mapId) {

    init {
        this.setVisibility(Visibility.INVISIBLE)
        this.setMinZoom(ProviderNames.DEFAULT.getTileLimit())
        this.setMaxZoom(ProviderNames.DEFAULT.getTileSize())
        this.setProviderName("Blank")
        this.setTileLimit(510)
        var s = ""
        var n2 = ""
        when (mapId) {
            0 -> {
                this.setMapName("Light")
                s = "https://bmLight/{z}/{x}/{y}"
            }
            1 -> {
                this.setMapName("VectorMapsForge256")
                s = "https://bmAdaptive/{z}/{x}/{y}"
            }
            2 -> {
                this.setMapName("Dark")
                s = "https://bmDark/{z}/{x}/{y}"
            }
            3 -> {
                this.setMapName("VectorImg")
                s = "https://bmAdaptive/{z}/{x}/{y}"
            }
            4 -> {
                // Ids 4 and 5 switch to 512-pixel tiles. The other ids leave the tile size
                // untouched here.
                this.setTileSize(512)
                this.setMapName("WMS")
                s = "https://bmAdaptive/{z}/{x}/{y}"
            }
            5 -> {
                this.setTileSize(512)
                this.setMapName("VectorMapsForge512")
                s = "https://bmAdaptive/{z}/{x}/{y}"
            }
            6 -> {
                this.setMapName("Adaptive")
                s = "https://bmAdaptive/{z}/{x}/{y}"
            }
            else -> {
                n2 = "Unsupported provider: $mapId".toString()
            }
        }
        // Only the else branch fills n2, so a non-empty message means the id matched no map.
        if (n2.length > 0) {
            throw IllegalArgumentException(n2)
        }
        mainTiles().setUrl(s, "{z}-8")
        mainTiles().setCache(0, true)
        previewTiles().setUrl(s, "{z}-8")
        previewTiles().setDelay(0)
    }

    /**
     * The init block sets the limit to 510, so this is true unless the limit is later set to
     * exactly 4.
     */
    override fun hasCustomTileLimit(): Boolean {
        return this.getTileLimit() != 4
    }

    override fun isAvailable(): Boolean {
        return true
    }
}
