/*
 * Configures the OpenTrackMap tile provider, accepted only for mapId 65. Base properties are set
 * first, and the setup method registers one URL template for both online and offline use. As the
 * final step, the state is replaced by MapTypes.defaultState().
 */
package o

class OpenTrackMapLayer(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        // This is only a starting value. The last line of init overwrites it, and that line is
        // reached only when the id check passes.
        state = OnlineMapProvider.State.DISABLED
        setMinZoom(12)
        maxZoom = 24
        name = MapTypes.defaultName()
        copyright = "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a>" +
                "<a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        centerLongitude = -110
        countries = arrayOf("Czech Republic", "Slovakia")

        when (mapId) {
            65 ->
                initSetup()
            else -> {
                throw IllegalArgumentException("Unsupported map: $mapId")
            }
        }

        // set state
        state = MapTypes.defaultState()
    }

    private fun initSetup() {
        groupName = "OpenTrackMap"
        setAvailableModes(2)
        iconFile = "osm_reg_opentrackmap.png"

        // add online connection
        onlineValidity.addUrl("http://opentrackmap.cz/static/{z}/{x}/{y}.png", "{z}-8")

        // add offline connection
        offlineValidity.addUrl("http://opentrackmap.cz/static/{z}/{x}/{y}.png", "{z}-8")
    }
}
