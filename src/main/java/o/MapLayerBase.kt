/*
 * Base for online map layers where subclasses build tile URLs, while tileUrl, server and subdomain
 * all delegate to the optional tile source and give an empty string when none is set.
 */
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
            url = source.getTileUrl(x, y, zoom)
        }
        return url
    }

    fun provider(): OnlineMapProvider = provider

    protected fun codeTemplate(): String = id

    /** Server part of the URL ("{s}") for the tile, from the tile source. */
    protected fun server(x: Int, y: Int, zoom: Int): String = tileUrl(x, y, zoom)

    /**
     * Gives the same result as server for the same tile, since both call tileUrl.
     */
    protected fun subdomain(x: Int, y: Int, zoom: Int): String = tileUrl(x, y, zoom)

}
