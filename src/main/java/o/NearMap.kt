/*
 * Sets up a disabled NearMap online map for one of five ids. Each branch sets maxZoom, a layer
 * name and a URL that differs mainly in its host and nml parameter. Ids 153 and 155 name 151 and
 * 152 as base maps. An unknown id throws IllegalArgumentException; otherwise both layers get the
 * URL with the same zoom shift.
 */
package o

class NearMap(mapId: Int) : OnlineMapProvider(mapId) {

    init {
        setVisibility(Visibility.DISABLED)
        minZoom = 8
        name = "NearMap"

        val mapsURL: String = when (mapId) {
            151 -> {
                // PHOTO
                maxZoom = 26

                layerName = "backgroundPhoto"

                "http://web0.nearmap.com/maps/hl=en&x={x}&y={y}&z={z}&nml=Vert"
            }
            152 -> {
                // TERRAIN
                maxZoom = 26

                layerName = "backgroundTerrain"

                "http://web0.nearmap.com/maps/hl=en&x={x}&y={y}&z={z}&nml=Dem"
            }
            153 -> {
                // PHOTOMAP
                maxZoom = 26
                baseMapId = 151

                layerName = "PhotoMap"

                "http://web0.nearmap.com/maps/hl=en&x={x}&y={y}&z={z}&nml=MapT"
            }
            154 -> {
                // STREETMAP
                maxZoom = 26

                layerName = "StreetMap"
                "http://web1.nearmap.com/kh/v=nm&hl=en&x={x}&y={y}&z={z}&nml=Map_"
            }
            // Only this layer stops at zoom 25; the other four allow 26.
            155 -> {
                // TERRAINMAP
                maxZoom = 25
                baseMapId = 152

                layerName = "Terrain"
                "http://web0.nearmap.com/maps/hl=en&x={x}&y={y}&z={z}&nml=MapT"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $mapId")
        }

        tileLayer().setUrl(mapsURL, "{z}-8")
        subLayer().setUrl(mapsURL, "{z}-8")
    }
}
