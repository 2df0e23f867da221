/*
 * Configures the Polish UMP-pcPL map in its plain (60) or hybrid (676) form; the two differ only
 * in the variant and a ?l=hybrid query on the URL. After the when, both layers get that URL and a
 * separate umpTileSource() call each, and the map gets default typeIds; other ids throw.
 */
package o

class UmpPcplProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.VISIBLE
        minZoom = 8
        maxZoom = 26
        name = "UMP-pcPL"
        copyright = "Data by <a href=\"http://ump.waw.pl/\">UMP-pcPL</a> +  <a href=\"http://www2.jpl.nasa.gov/srtm/\">SRTM</a>"
        providerId = 205
        countries = arrayOf("Poland")
        layers = intArrayOf(2)

        val url: String

        when (itemMapId) {
            60 -> {
                variant = "UMP@Mapnik"
                icon = "osm_reg_ump_pcpl.png"
                url = "http://{s}.tiles.ump.waw.pl/ump_tiles/{z}/{x}/{y}.png"
            }
            676 -> {
                variant = "UMP@Mapnik-hybrid"
                url = "http://{s}.tiles.ump.waw.pl/ump_tiles/{z}/{x}/{y}.png?l=hybrid"
                icon = "osm_reg_ump_pcpl.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $itemMapId")
        }

        mainLayer.setUrl(url, "{z}-8")
        mainLayer.setTileSource(MapTypes.umpTileSource())

        secondaryLayer.setUrl(url, "{z}-8")
        secondaryLayer.setTileSource(MapTypes.umpTileSource())
        // The secondary layer waits 20000, longer than the 5000 set by several other providers in
        // this package.
        secondaryLayer.timeout = 20000
        typeIds = MapTypes.defaultTypeIds()
    }
}
