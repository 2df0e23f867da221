package o

class FreemapProvider(mapId: Int) : MapCreator(mapId) {

    init {
        var s = ""
        this.setProviderName("Freemap")
        this.setCopyright("<a href=\"http://www.freemap.sk/\">Freemap Slovakia</a> Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a><a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>")
        this.setTileLimit(180)
        this.setCountries(arrayOf("Slovakia"))
        this.setDescription("<a href=\"https://operations.osmfoundation.org/policies/tiles/\">Tile usage policy</a>")
        // This stays null only for 505. The other ids cast a ProviderNames.DEFAULT source:
        // getSource for 500 to 502 and getAltSource for 503 and 504.
        var cmapDefinition: ChartDefinition? = null
        when (mapId) {
            // Ids 500 to 503 are all disabled and share a maximum zoom of 24, with a minimum of
            // 13, or 15 for 503. They differ in name, group, preview image and the letter in the
            // URL path.
            500 -> {
                this.setVisibility(Visibility.DISABLED)
                this.setMinZoom(13)
                this.setMaxZoom(24)
                this.setMapName("Car")
                this.setGroups(intArrayOf(5))
                cmapDefinition = ProviderNames.DEFAULT.getSource() as ChartDefinition?
                this.setPreviewImage("freemap_car.jpg")
                s = "http://{s}.freemap.sk/A/{z}/{x}/{y}.jpeg"
            }
            501 -> {
                this.setVisibility(Visibility.DISABLED)
                this.setMinZoom(13)
                this.setMaxZoom(24)
                this.setMapName("Turistic")
                this.setGroups(intArrayOf(2))
                cmapDefinition = ProviderNames.DEFAULT.getSource() as ChartDefinition?
                this.setPreviewImage("freemap_turistic.jpg")
                s = "http://{s}.freemap.sk/T/{z}/{x}/{y}.jpeg"
            }
            502 -> {
                this.setVisibility(Visibility.DISABLED)
                this.setMinZoom(13)
                this.setMaxZoom(24)
                this.setMapName("Cyclo")
                this.setGroups(intArrayOf(3))
                cmapDefinition = ProviderNames.DEFAULT.getSource() as ChartDefinition?
                this.setPreviewImage("freemap_cyclo.jpg")
                s = "http://{s}.freemap.sk/C/{z}/{x}/{y}.jpeg"
            }
            503 -> {
                this.setVisibility(Visibility.DISABLED)
                this.setMinZoom(15)
                this.setMaxZoom(24)
                this.setMapName("Ski")
                this.setGroups(intArrayOf(9))
                cmapDefinition = ProviderNames.DEFAULT.getAltSource() as ChartDefinition?
                this.setPreviewImage("freemap_ski.jpg")
                s = "http://t{s}.freemap.sk/K/{z}/{x}/{y}.png"
            }
            // The outdoor layer stays enabled and is the only one listing groups 2, 3, 5 and 9
            // together, which covers every group used by ids 500 to 503.
            504 -> {
                this.setMinZoom(8)
                this.setMaxZoom(27)
                this.setMapName("Outdoor")
                this.setGroups(intArrayOf(2, 3, 5, 9))
                this.setCountries(arrayOf("Czech Republic", "Slovakia", "Hungary", "Austria"))
                cmapDefinition = ProviderNames.DEFAULT.getAltSource() as ChartDefinition?
                this.setPreviewImage("freemap_turistic.jpg")
                val scalePicker = MapDefinition.DEFAULT
                // Each candidate pairs a threshold (0, 320, 480) with a scale factor and a suffix.
                // If pickScale returns the 2.0 entry, the URL ends in {y}@2x, and if it returns
                // the 0 entry, the empty suffix leaves {y} bare.
                val scales = arrayListOf(TileScale(0, 1.0f, ""), TileScale(320, 2.0f, "@2x"), TileScale(480, 3.0f, "@3x"))
                val tileScale = scalePicker.pickScale(scales)
                // "{ts}" is the placeholder for the chosen scale's tile suffix
                s = "https://outdoor.tiles.freemap.sk/{z}/{x}/{y}{ts}".replace("{ts}", tileScale.getSuffix())
                this.setCountries(tileScale.getCountries())
            }
            505 -> {
                this.setMinZoom(13)
                this.setMaxZoom(27)
                this.setMapName("Ortofotomozaika SR")
                this.setGroups(intArrayOf(8))
                this.setPreviewImage("freemap_orthophoto.jpg")
                this.setMapName(MapController.DEFAULT.getLabel())
                this.setCopyright("© GKÚ, NLC; r.2017 - 2019")
                this.setDescription("<p>High resolution aerial map of Slovakia</p>")
                // This layer has no tile source definition, so both tile sets below receive null.
                cmapDefinition = null
                s = "https://ofmozaika.tiles.freemap.sk/{z}/{x}/{y}.jpg"
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }
        // The URL is a template with {z}, {x}, {y}, and for ids 500 to 503 {s}, and both tile sets
        // get it with the same pattern.
        mainTiles().setUrl(s, "{z}-8")
        mainTiles().setTileSource(cmapDefinition)
        previewTiles().setUrl(s, "{z}-8")
        previewTiles().setTileSource(cmapDefinition)
        // This is set after the tile sets and does not depend on the id, so every accepted layer
        // gets the same base source.
        setTileSource(ProviderNames.DEFAULT.getBaseSource())
    }
}
