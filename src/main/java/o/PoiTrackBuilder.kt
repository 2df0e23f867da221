package o

/**
 * Joins the points of an offline POI database ([PoiNode]) into items: the points of one OSM
 * object (same type and id) make one [Track], placed at their centre, with the name of its first
 * point and, as payload, the tags of its points and an "icon" tag: the icon of its folder
 * ([trackIconName] when no other is given).
 */
class PoiTrackBuilder(private val trackIconName: String) {

    private val groups = LinkedHashMap<String, MutableList<PoiNode>>()
    private val icons = HashMap<String, String>()

    /** Adds [node], [iconName] its own icon (null: the builder's). */
    fun addNode(node: PoiNode, iconName: String?) {
        val key = node.type.toString() + ":" + node.osmId
        groups.getOrPut(key) { ArrayList() }.add(node)
        if (iconName != null) {
            icons[key] = iconName
        }
    }

    /** The items of the nodes added, in the order of their first node. */
    fun build(): List<Track> = groups.map { (key, nodes) ->
        val center = TrackPoint(nodes.sumOf { it.lat } / nodes.size, nodes.sumOf { it.lon } / nodes.size)
        Track(nodes.first().name, center).also { track ->
            track.payload = nodes.flatMap { it.getTags() } + KeyValue("icon", icons[key] ?: trackIconName)
        }
    }
}
