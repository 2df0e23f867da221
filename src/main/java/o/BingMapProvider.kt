/*
 * Sets up a disabled tile provider and picks its map from the numeric id: 50, 51, 52 and 53 are
 * accepted, and any other id throws IllegalArgumentException. Settings shared by all four maps are
 * applied first. The id then chooses the maximum zoom, name and URL template. Only after the id
 * check passes do the priority and both tile sets get configured, with the same URL, pattern and
 * default tile source.
 */
package o

class BingMapProvider(mapId: Int) : MapCreator(mapId) {

    init {
        this.setVisibility(Visibility.DISABLED)
        setMinZoom(9)
        this.setProviderName("Bing")
        this.setCopyright("Copyright © 2010 Microsoft and its suppliers. All rights reserved")
        this.setCountries(arrayOf("World"))
        // error stays empty unless the id is unmatched, and then url also stays empty, so the
        // check below stops tile setup from ever receiving a blank URL.
        var error = ""
        var url = ""
        when (mapId) {
            // The branches differ only in maximum zoom (28, 25, 25, 23), name and URL template, so
            // an id such as 54 falls through to else.
            50 -> {
                this.setMaxZoom(28)
                this.setMapName("Road")
                url = "http://ecn.t{s}.tiles.virtualearth.net/tiles/r{c}.jpeg?g=129&mkt={lang}&shading=hill&stl=H&n=z"
            }
            51 -> {
                this.setMaxZoom(25)
                this.setMapName("Hybrid")
                url = "http://ecn.t{s}.tiles.virtualearth.net/tiles/h{c}.jpeg?g=604&mkt=en-us&n=z"
            }
            52 -> {
                this.setMaxZoom(25)
                this.setMapName("London A-Z")
                url = "http://ecn.t{s}.tiles.virtualearth.net/tiles/r{c}.png?g=604&productSet=mmCB"
            }
            53 -> {
                this.setMaxZoom(23)
                this.setMapName("OS Maps")
                url = "http://ecn.t{s}.tiles.virtualearth.net/tiles/r{c}.png?g=604&productSet=mmOS"
            }
            else -> {
                error = "Unsupported provider: $mapId"
            }
        }
        if (error.length > 0) {
            throw IllegalArgumentException(error)
        }
        this.setPriority(5)
        mainTiles().setUrl(url, "25-{z}")
        mainTiles().setTileSource(ProviderNames.DEFAULT.getDefaultSource() as ChartDefinition?)
        // Only the main tiles get a cache setting (120, true); the preview tiles below get a zero
        // delay instead.
        mainTiles().setCache(120, true)
        previewTiles().setUrl(url, "25-{z}")
        previewTiles().setTileSource(ProviderNames.DEFAULT.getDefaultSource() as ChartDefinition?)
        previewTiles().setDelay(0)
    }
}
