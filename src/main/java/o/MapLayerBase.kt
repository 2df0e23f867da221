package o

abstract class MapLayerBase(
    protected val provider: OnlineMapProvider,
    protected val id: String,
    private val source: TileSource?,
) {

    abstract fun buildUrl(x: Int, y: Int, zoom: Int): String

    protected fun tileUrl(x: Int, y: Int, zoom: Int): String {
        var url = ""
        if (source != null) {
            url = source.url(x, y, zoom)
        }
        return url
    }

}
