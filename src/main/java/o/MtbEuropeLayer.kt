/*
 * Configures one tile map provider, accepted only for mapId 66. The init block sets the shared
 * display properties first and then dispatches on the id. The setup method registers the same tile
 * URL template for online and offline use, with at most 5 and 4 threads and an offline priority of
 * 500 * 100 = 50000. Any other id throws from init, so no instance is created.
 */
package o

class MtbEuropeLayer(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        state = OnlineMapProvider.State.VISIBLE
        setMinZoom(15)
        maxZoom = 26
        name = MapTypes.defaultName()
        copyright = "<a href=\"www.sitola.cz\">SITOLA Laboratory</a>, Faculty of Informatics, Masaryk University"
        centerLongitude = -116
        countries = arrayOf("Europe")

        when (mapId) {
            66 ->
                initSetupMtbEu()
            else -> {
                throw IllegalArgumentException("Unsupported map: $mapId")
            }
        }
    }

    private fun initSetupMtbEu() {
        groupName = "MTB Europe"
        setAvailableModes(2, 3)
        iconFile = "osm_reg_mtb_cr.png"

        // add online connection
        onlineValidity.addUrl("https://tile.mtbmap.cz/mtbmap_tiles/{z}/{x}/{y}.png", "{z}-8")
        onlineValidity.maxThreads = 5

        // add offline connection
        offlineValidity.addUrl("https://tile.mtbmap.cz/mtbmap_tiles/{z}/{x}/{y}.png", "{z}-8")
        offlineValidity.maxThreads = 4
        offlineValidity.priority = 500 * 100
    }
}
