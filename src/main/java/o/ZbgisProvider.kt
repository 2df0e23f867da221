/*
 * Describes the Slovak ZBGIS map, id 305, as a WmtsTileSource. configure() sets the metadata, the
 * layers and a main-layer zoomOffset of 4, and throws for any other id. Three properties supply
 * the tile source name, the GetCapabilities URL and the span. Those properties return null for any
 * id other than 305 instead of throwing.
 */
package o

class ZbgisProvider(itemMapId: Int) : WmtsTileSource(itemMapId) {

    override fun configure() {
        name = "UGKK Slovakia"
        copyright = "ZBGIS®, Úrad geodézie, kartografie a katastra Slovenskej republiky"
        providerId = 185
        countries = arrayOf("Slovakia")

        when (itemMapId) {
            305 -> {
                variant = "ZBGIS"
                layers = intArrayOf(1)
                icon = "ukgg_slovakia_zbgis.jpg"
                description = "Basic data base for the geographic information system (ZBGIS®) is part of the " +
                        "information system of surveying, mapping and cadastre, " +
                        "cartography and land surveying Office. ZBGIS® is object-oriented spatial data base " +
                        "is the reference basis for the national infrastructure for spatial information."

                mainLayer.zoomOffset = 4
                secondaryLayer.timeout = 0
            }
            else -> throw IllegalArgumentException("Unsupported provider:$itemMapId")
        }
    }

    /**
     * Each of these three getters checks itemMapId on every read rather than storing a value.
     */
    override val tileSourceName: String?
        get() = if (itemMapId == 305) "zbgis" else null

    override val urlPart: String?
        get() = if (itemMapId == 305) "https://zbgisws.skgeodesy.sk/zbgis_wmts/service.svc/get?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities" else null

    override val span: String?
        get() = if (itemMapId == 305) "zbgis_wmts_jtsk" else null
}
