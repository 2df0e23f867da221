/*
 * Sets zoom range, name and group for the Osmarender provider, accepting only mapId 13 and adding
 * no tile URLs here.
 */
package o

class OsmarenderLayer(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        state = OnlineMapProvider.State.DISABLED
        minZoom = 8
        maxZoom = 25
        name = "Osmarender"
        groupName = "Basic"

        if (mapId != 13) {
            throw IllegalArgumentException("Unsupported map: $mapId")
        }
    }
}
