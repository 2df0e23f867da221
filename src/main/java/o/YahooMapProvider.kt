/*
 * Configures the disabled Yahoo Classic (40) or Satellite (41) map, both with layerOrder 4; other
 * ids throw.
 */
package o

class YahooMapProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.DISABLED
        minZoom = 8
        maxZoom = 25
        name = "Yahoo maps"

        val url: String

        when (itemMapId) {
            40 -> {
                variant = "Classic"
                layerOrder = 4
                url = "http://us.maps1.yimg.com/us.tile.yimg.com/tl?v=4.1&x={x}&y={y}&z={z}"
            }
            41 -> {
                variant = "Satellite"
                layerOrder = 4
                url = "http://us.maps3.yimg.com/aerial.maps.yimg.com/ximg?v=1.7&t=a&x={x}&y={y}&z={z}"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $itemMapId")
        }

        // Both layers use "26-{z}" where the other providers here that call setUrl pass "{z}-8".
        mainLayer.setUrl(url, "26-{z}")
        secondaryLayer.setUrl(url, "26-{z}")
    }
}
