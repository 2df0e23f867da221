/*
 * Builds a tile URL by encoding x, y and zoom as a quadkey string, then substituting it and a
 * subdomain into the base layer's code template.
 */
package o

class SubtitleCodeFormat(provider: OnlineMapProvider, template: String, tileSource: TileSource?) : MapLayerBase(provider, template, tileSource) {
    override fun buildUrl(x: Int, y: Int, zoom: Int): String {
        val sb = StringBuilder()
        var firstLevel: Int = provider().minZoom() + 1
        var level = zoom
        // Builds one quadkey digit per level from the lowest bits of x and y
        if (firstLevel <= level) {
            var tileX: Int = x
            var tileY: Int = y
            while (true) {
                // Each digit is x's low bit plus twice y's low bit, and it is prepended so the
                // coarsest level comes first. For example, x=3, y=2, zoom=2 and minZoom=0 give '1'
                // and then '3', which yields "31". The key has zoom - minZoom digits and is empty
                // when zoom is not above minZoom.
                if (tileX % 2 != 0) {
                    if (tileY % 2 != 0) {
                        sb.insert(0, '3')
                    } else {
                        sb.insert(0, '1')
                    }
                } else if (tileY % 2 != 0) {
                    sb.insert(0, '2')
                } else {
                    sb.insert(0, '0')
                }
                tileX /= 2
                tileY /= 2
                if (level == firstLevel) {
                    break
                }
                level--
            }
        }
        var s = codeTemplate()
        s = s.replace("{c}", sb.toString())
        s = s.replace("{s}", subdomain(x, y, zoom))
        return s
    }
}
