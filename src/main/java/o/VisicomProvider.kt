/*
 * Configures the single Visicom Base map, id 825, covering ten listed countries; other ids throw.
 * Both layers fetch the same base_en URL through separate visicomTileSource() calls.
 */
package o

class VisicomProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        // visibility is never assigned here, unlike most other providers in this package.
        minZoom = 8
        maxZoom = 27
        name = "Visicom"
        copyright = "Map Data © 2013, <a href=\"http://visicom.ua/\">«Visicom» PJSC</a>.\nPortion - © 2012 «ScanEx», © Collins Bartholomew Ltd 2011"
        providerId = 400
        countries = arrayOf(
            "Armenia", "Azerbaijan", "Belarus", "Georgia", "Kazakhstan", "Kyrgyzstan",
            "Moldova", "Tajikistan", "Ukraine", "Uzbekistan")

        when (itemMapId) {
            825 -> {
                variant = "Base"
                layers = intArrayOf(4, 5)
                icon = "visicom_base.jpg"
                layerOrder = 1

                val mainUrl = "http://tms.visicom.ua/2.0.0/planet3/base_en/{z}/{x}/{y}.png"
                mainLayer.setUrl(mainUrl, "{z}-8")
                mainLayer.setTileSource(MapTypes.visicomTileSource())
                // Only the main layer gets setTileSize(720, true); the secondary layer keeps its
                // own size and gets a 5000 timeout instead.
                mainLayer.setTileSize(720, true)

                secondaryLayer.setUrl(mainUrl, "{z}-8")
                secondaryLayer.setTileSource(MapTypes.visicomTileSource())
                secondaryLayer.timeout = 5000
            }
            else -> throw IllegalArgumentException("Unsupported map: $itemMapId")
        }
    }
}
