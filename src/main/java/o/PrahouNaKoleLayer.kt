/*
 * Configures the Prahou na kole cycling tile provider, accepted only for mapId 77. It registers
 * one tile URL for online use with a cache duration. The same URL is registered for offline use
 * with attribution text and a limit of 3 threads.
 */
package o

class PrahouNaKoleLayer(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        state = OnlineMapProvider.State.VISIBLE
        minZoom = 19
        maxZoom = 26
        name = "Prahou na kole"
        copyright = "<a href=\"http://prahounakole.cz/\">© Prahou na kole</a>, " +
                "Map Data  <a href=\"http://www.openstreetmap.org/\">OpenStreetMap</a>, " +
                "<a href=\"http://creativecommons.org/licenses/by-sa/2.0/\">CC-BY-SA</a>"
        centerLongitude = 170
        countries = arrayOf("Czech Republic")

        if (mapId == 77) {
            initSetupPnk()
        } else {
            throw IllegalArgumentException("Unsupported map: $mapId")
        }
    }

    private fun initSetupPnk() {
        groupName = "Cyklo"
        setAvailableModes(3)
        iconFile = "osm_reg_prahou_na_kole.jpg"

        homepage = "<a href=\"http://prahounakole.cz\">Homepage</a>"

        // add online connection
        onlineValidity.addUrl("http://tiles.prahounakole.cz/{z}/{x}/{y}.png", "{z}-8")
        // The online cache duration is 7 * 24 = 168, half the value that the Outdoor Active
        // provider passes.
        onlineValidity.setCacheDuration(7 * 24, true)

        // add offline connection
        offlineValidity.addUrl("http://tiles.prahounakole.cz/{z}/{x}/{y}.png", "{z}-8")
        // The attribution text is built once, at construction, from whatever AttributionData.get()
        // returns at that moment.
        offlineValidity.setAttribution(Formats.formatAttribution(AttributionData.get()))
        offlineValidity.maxThreads = 3
    }
}
