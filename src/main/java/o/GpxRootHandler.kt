/*
 * Dispatches on element names to the GpxReader.Callback for wpt, cache or groundspeak:cache, trk,
 * rte and locus:rtePointAction, with trk and rte both going to onTrack. Unmatched names are
 * ignored, and skip and visit always return true.
 */
package o

class GpxRootHandler internal constructor(
    internal val handler: GpxReader.Callback
) : Node.Visitor {

    override fun skip(node: Node, name: String): Boolean {
        return true
    }

    override fun visit(node: Node, name: String): Boolean {
        when {
            name.equals("wpt", true) ->
                handler.onWaypoint()

            name.equals("groundspeak:cache", true) || name.equals("cache", true) ->
                    handler.onCache()

            name.equals("trk", true) ->
                handler.onTrack()

            name.equals("rte", true) ->
                handler.onTrack()

            name.equals("locus:rtePointAction", true) ->
                handler.onRoutePoint()
        }
        return true
    }

    override fun visitEnd(flag: Boolean) {
    }
}
