/*
 * Sets up a WMTS-based base map for one country with a single topo variant. configure fills the
 * descriptive and loading fields and rejects unknown ids. The capabilitiesUrl, tileMatrixSet and
 * layerName overrides supply the service address, matrix set and layer for the id.
 */
package o

class CanadaBaseMapProvider(id: Int) : WmtsTileSource(id) {

    /**
     * Only TYPE_TOPO is accepted, and the shared name, country and attribution fields are set
     * before the check, so any other id throws IllegalArgumentException after they are already
     * assigned.
     */
    override fun configure() {
        providerName = "Canada Base Map"
        mapTypeId = 235
        countries = arrayOf("Canada")
        attribution =
            "Contains information licensed under the <a href=\"http://open.canada.ca/en/open-government-licence-canada\">Open Government Licence – Canada</a>"

        // other settings
        when (id) {
            TYPE_TOPO -> {
                name = "Topo"
                previewImage = "canada_base_topo_map.jpg"
                layers = intArrayOf(1)
                description = "<p>Continuous base mapping coverage from national to local scales in " +
                        "a single, easy-to-use, cartographically designed, web mapping service.</p>" +
                        "<p>This collection of base map services have been created to provide " +
                        "locational context with an emphasis on transportation networks over which " +
                        "thematic information can be overlaid. Cartography (colour, symbology, etc.) of the " +
                        "base map has been specifically designed so that thematic information will be " +
                        "more prominent than the locational information. The range of viewing scales for " +
                        "this service is between 1:200 000 000 and 1:1 000 for Dynamic and between " +
                        "1:200 000 000 and 1:18 000 for Cached. </p>" +
                        "<p>Features from the following datasets are used by the CBMT service: " +
                        "<a href=\"http://www.geobase.ca\">CanVec</a>, " +
                        "<a href=\"http://www.geobase.ca\">GeoBase</a>, " +
                        "the <a href=\"http://www.geogratis.gc.ca\">National Topographic Data Base (NTDB)</a> " +
                        "and base data from the Atlas of Canada National Scale datasets</p>"
            }
            else -> throw IllegalArgumentException("Unsupported provider:$id")
        }

        // loading settings
        tileConfig.setThreads(4)
        // The thread count goes to tileConfig, while the 10000 timeout goes to loader.
        loader.setTimeout(10000)
    }

    /**
     * Returns the capabilities document address for TYPE_TOPO and an empty string for any other
     * id, although configure already refuses those ids.
     */
    override val capabilitiesUrl: String
        get() {
        // capabilities URL
            return when (id) {
                TYPE_TOPO ->
                    "http://geoappext.nrcan.gc.ca/arcgis/rest/services/BaseMaps/CBMT3978/MapServer/WMTS/1.0.0/WMTSCapabilities.xml"
                else -> ""
            }
        }

    /**
     * The same matrix set name is returned for every id, with no per-id branch.
     */
    override val tileMatrixSet: String
        get() {
        return "default028mm"
    }

    /**
     * Works like capabilitiesUrl: TYPE_TOPO yields its layer identifier, and every other id yields
     * an empty string.
     */
    override val layerName: String
        get() {
        // layer name
            return when (id) {
                TYPE_TOPO ->
                    "BaseMaps_CBMT3978"
                else -> ""
            }
        }

    companion object {

        private const val TYPE_TOPO = 180

    }

}
