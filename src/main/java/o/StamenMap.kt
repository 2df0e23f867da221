/*
 * Configures one of six tile maps chosen by constructor id. Ids 74, 75 and 76 share one group,
 * name, sort order and US region and are linked through parent ids. Ids 941, 942 and 943 form a
 * separate group. The attribution is set first for every id, each branch fills the zoom range,
 * metadata and a URL template, and any other id throws. Afterwards both sources receive that
 * template and the default tile source.
 */
package o

class StamenMap(id: Int) : OnlineMapProvider(id) {

    init {
        // attribution
        _attribution = ("Map tiles by <a href=\"http://stamen.com\">Stamen Design</a>, under " +
                "<a href=\"http://creativecommons.org/licenses/by/3.0\">CC BY 3.0</a>. Data by " +
                "<a href=\"http://openstreetmap.org\">OpenStreetMap</a>, under " +
                "<a href=\"http://creativecommons.org/licenses/by-sa/3.0\">CC BY SA</a>.")

        // handle map type
        val url: String
        // Ids 74, 75 and 76 differ only in zoom range, tile layer and file type, plus parent links
        // that form the chain 76 to 75 to 74.
        when (id) {
            74 -> {
                _minZoom = 11
                _maxZoom = 22
                _groupName = MapTypes.defaultGroup()
                _name = "TopOSM"
                _sortOrder = -110
                _countries = arrayOf("United States")
                _languages = intArrayOf(2)
                // The {s} placeholder appears only in the 74–76 templates; the 941–943 templates
                // name a single host.
                url = "http://{s}.tile.stamen.com/toposm-color-relief/{z}/{x}/{y}.jpg"
            }
            75 -> {
                // This is the narrowest range in the group: zooms 19 to 21 only, with PNG tiles
                // against the JPEG tiles of id 74.
                _minZoom = 19
                _maxZoom = 21
                _groupName = MapTypes.defaultGroup()
                _name = "TopOSM"
                _sortOrder = -110
                _countries = arrayOf("United States")
                _languages = intArrayOf(2)
                // The parent is 74; id 76 in turn names 75 as its parent.
                _parentId = 74
                url = "http://{s}.tile.stamen.com/toposm-contours/{z}/{x}/{y}.png"
            }
            76 -> {
                _minZoom = 11
                _maxZoom = 21
                _groupName = MapTypes.defaultGroup()
                _name = "TopOSM"
                _sortOrder = -110
                _countries = arrayOf("United States")
                _languages = intArrayOf(2)
                // Of ids 74–76, only 76 sets a preview image and description.
                _imageName = "osm_reg_toposm.jpg"
                _description = "<a href=\"http://wiki.openstreetmap.org/wiki/TopOSM/\">Homepage</a>"
                _parentId = 75
                url = "http://{s}.tile.stamen.com/toposm-features/{z}/{x}/{y}.png"
            }
            941 -> {
                _minZoom = 8
                _maxZoom = 26
                _groupName = "Stamen"
                _name = "Toner"
                _sortOrder = 460
                // Unlike 942, ids 941 and 943 take their country list from MapTypes and set no
                // language list here.
                _countries = MapTypes.allCountries()
                _imageName = "stamen_toner.jpg"
                _description = "For over a decade, Stamen has been exploring cartography with our clients and in research. " +
                        "These maps are presented here for your enjoyment and use wherever you display OpenStreetMap data."

                // url source
                url = "http://tile.stamen.com/toner/{z}/{x}/{y}.png"
            }
            942 -> {
                _minZoom = 12
                _maxZoom = 24
                _groupName = "Stamen"
                _name = "Terrain"
                _sortOrder = 460
                // Terrain is limited to the United States, unlike the worldwide 941 and 943.
                _countries = arrayOf("United States")
                _languages = intArrayOf(2, 3)
                _imageName = "stamen_terrain.jpg"
                _description = "For over a decade, Stamen has been exploring cartography with our clients and in research. " +
                        "These maps are presented here for your enjoyment and use wherever you display OpenStreetMap data."

                // url source
                url = "http://tile.stamen.com/terrain/{z}/{x}/{y}.jpg"
            }
            943 -> {
                _minZoom = 8
                _maxZoom = 26
                _groupName = "Stamen"
                _name = "Watercolor"
                _sortOrder = 460
                _countries = MapTypes.allCountries()
                _imageName = "stamen_watercolor.jpg"
                _description = "For over a decade, Stamen has been exploring cartography with our clients and in research. " +
                        "These maps are presented here for your enjoyment and use wherever you display OpenStreetMap data."

                // url source
                url = "http://tile.stamen.com/watercolor/{z}/{x}/{y}.jpg"
            }
            else -> {
                // Any other id throws before the URLs are set.
                throw IllegalArgumentException("Unsupported map: $id")
            }
        }

        // set urls and tile sources
        primary.setUrl(url, "{z}-8")
        primary.tileSource(MapTypes.defaultTileSource())
        secondary.setUrl(url, "{z}-8")
        secondary.tileSource(MapTypes.defaultTileSource())
        secondary.overlayLevel = 2
        secondary.cacheTime = 5000
    }
}
