/*
 * Sets up the single OpenHikingMap entry, id 71. Shared metadata is assigned first, then the when
 * branch supplies the icon, layers and tile URLs; any other id throws IllegalArgumentException.
 */
package o

class OpenHikingMapProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.VISIBLE
        minZoom = 8
        maxZoom = 26
        name = MapTypes.defaultName()
        copyright = "Data <a href=\"http://www.openstreetmap.org/\">© OpenStreetMap contributors</a><a href=\"http://opendatacommons.org/licenses/odbl/\">Terms</a>"
        // Uses the same provider id, -110, as the Wanderreit map.
        providerId = -110
        countries = arrayOf("Europe")

        when (itemMapId) {
            71 -> {
                variant = "OpenHikingMap"
                layers = intArrayOf(2)
                icon = "osm_reg_openhikingmap.png"

                description = "<a href=\"http://wiki.openstreetmap.org/wiki/Hiking/openhikingmap\">Information</a>"

                // Both layers get the same URL and the same "{z}-8" argument; of the two, only the
                // secondary layer's timeout is changed.
                mainLayer.setUrl("http://maps.refuges.info/hiking/{z}/{x}/{y}.png", "{z}-8")
                secondaryLayer.setUrl("http://maps.refuges.info/hiking/{z}/{x}/{y}.png", "{z}-8")
                secondaryLayer.timeout = 0
            }
            else -> throw IllegalArgumentException("Unsupported map: $itemMapId")
        }
    }
}
