/*
 * Configures the disabled Yandex Classic (80) or Satellite (81) map with layerOrder 2; other ids
 * throw.
 */
package o

class YandexProvider(itemMapId: Int) : MapCreator(itemMapId) {
    init {
        visibility = Visibility.DISABLED
        minZoom = 8
        maxZoom = 25
        name = "Yandex"

        val url: String

        when (itemMapId) {
            80 -> {
                variant = "Classic"
                layerOrder = 2
                url = "http://vec03.maps.yandex.ru/tiles?l=map&v=2.16.0&x={x}&y={y}&z={z}"
            }
            81 -> {
                variant = "Satellite"
                layerOrder = 2
                url = "http://sat03.maps.yandex.ru/tiles?l=sat&v=1.19.0&x={x}&y={y}&z={z}"
            }
            else -> throw IllegalArgumentException("Unsupported provider: $itemMapId")
        }

        mainLayer.setUrl(url, "{z}-8")
        secondaryLayer.setUrl(url, "{z}-8")
    }
}
