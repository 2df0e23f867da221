/*
 * Defines nine United States chart layers for ids 625 to 633. Each id has its own maximum zoom,
 * name, preview image and {z}/{x}/{y} PNG URL template. The settings common to every chart are
 * applied before the id is examined: minimum zoom 8, tile limit 240, group 7 and the disclaimer.
 * An unknown id throws IllegalArgumentException. After that check, the priority is set to 1, and
 * the main and preview tile sets get the same URL and pattern.
 */
package o

class ChartBundleMapProvider(mapId: Int) : MapCreator(mapId) {

    init {
        this.setMinZoom(8)
        this.setProviderName("ChartBundle")
        this.setTileLimit(240)
        this.setCountries(arrayOf("United States"))
        this.setGroups(intArrayOf(7))
        // The description is HTML markup, with line breaks, a red warning and a link, rather than
        // plain text.
        this.setDescription("These products are derived from official FAA data but are not themselves official navigation products. Use of these products is at users own risk. All charts have been reprojected, distances and angles measured on them may not match reality.<br /><br /><font color=\"red\">Not for navigation!</font><br /><br /><a href=\"http://www.chartbundle.com/charts\">http://www.chartbundle.com/charts</a>")
        var url = ""
        var error = ""
        // Ids 631 to 633 are gridded versions of the charts at 625 to 627. Each keeps the same
        // maximum zoom as its plain version (21, 22, 20) and uses a separate URL path segment and
        // preview image.
        when (mapId) {
            625 -> {
                this.setMaxZoom(21)
                this.setMapName("Sectional")
                this.setPreviewImage("chartbundle_sectional.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/sec/{z}/{x}/{y}.png"
            }
            626 -> {
                this.setMaxZoom(22)
                this.setMapName("Terminal Area")
                this.setPreviewImage("chartbundle_terminal_area.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/tac/{z}/{x}/{y}.png"
            }
            627 -> {
                this.setMaxZoom(20)
                this.setMapName("World Aeronautical")
                this.setPreviewImage("chartbundle_world_aeronautical.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/wac/{z}/{x}/{y}.png"
            }
            628 -> {
                this.setMaxZoom(21)
                this.setMapName("Enroute Low (IFR)")
                this.setPreviewImage("chartbundle_ifr_enroute_low.jpg")
                // The three IFR charts at 628 to 630 use the path segments enrl, enrh and enra,
                // with maximum zooms of 21, 20 and 21.
                url = "http://wms.chartbundle.com/tms/1.0.0/enrl/{z}/{x}/{y}.png"
            }
            629 -> {
                this.setMaxZoom(20)
                this.setMapName("Enroute High (IFR)")
                this.setPreviewImage("chartbundle_ifr_enroute_high.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/enrh/{z}/{x}/{y}.png"
            }
            630 -> {
                this.setMaxZoom(21)
                this.setMapName("Area (IFR)")
                this.setPreviewImage("chartbundle_ifr_area.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/enra/{z}/{x}/{y}.png"
            }
            631 -> {
                this.setMaxZoom(21)
                this.setMapName("Sectional Gridded")
                this.setPreviewImage("chartbundle_sectional_grid.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/secgrids/{z}/{x}/{y}.png"
            }
            632 -> {
                this.setMaxZoom(22)
                this.setMapName("Terminal Area Gridded")
                this.setPreviewImage("chartbundle_terminal_area_grid.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/tacgrids/{z}/{x}/{y}.png"
            }
            633 -> {
                this.setMaxZoom(20)
                this.setMapName("World Aeronautical Gridded")
                this.setPreviewImage("chartbundle_world_aeronautical_chart.jpg")
                url = "http://wms.chartbundle.com/tms/1.0.0/wacgrids/{z}/{x}/{y}.png"
            }
            else -> {
                error = "Unsupported map: $mapId"
            }
        }
        // Only the else branch fills error, so a non-empty message means the id matched no chart.
        // Construction then stops before the priority or tiles are set.
        if (error.length > 0) {
            throw IllegalArgumentException(error)
        }
        // This is reached only for ids 625 to 633, so url always holds one of the nine templates
        // here.
        this.setPriority(1)
        mainTiles().setUrl(url, "{z}-8")
        // The main tiles get a cache value of 336 with the flag true.
        mainTiles().setCache(336, true)
        previewTiles().setUrl(url, "{z}-8")
        // The preview delay is 10000 here, while the other providers in these files pass 0.
        previewTiles().setDelay(10000)
    }
}
