/*
 * Base collector that checks incoming nodes and hands the valid ones to a subclass through
 * addNode. It keeps a track list exposed through tracks, and prepareToNextCycle clears that list
 * before each cycle. Rejected nodes are only logged at warn level.
 */
package app
import o.LogCategory
import o.LogFormatter
import o.LogLevel

abstract class TrackCollector {
    private val trackList: MutableList<Track> = ArrayList()
    open fun prepareToNextCycle(transferSize: Int) {
        val l: LogCategory = LogCategory.default
        // The priority check means the message string is built only when the default category
        // would emit it.
        if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(l, null), "prepareToNextCycle(" + transferSize + ")")
        }
        trackList.clear()
    }

    /**
     * A node is rejected if it is null, if it has no tags, or if its location fails
     * GeoMath.isValid, checked in that order.
     */
    fun handle(node: Node?, incidental: String?) {
        if (node == null) {
            val l: LogCategory = LogCategory.default
            if (l.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(l, null), "handle(null, " + incidental + "), invalid 'null' node")
            }
            return
        }
        if (node.tags().size == 0) {
            val l: LogCategory = LogCategory.default
            if (l.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(l, null), "handle(" + node + ", " + incidental + "), no valid tags")
            }
            return
        }
        if (!GeoMath.isValid(node.location())) {
            val l: LogCategory = LogCategory.default
            if (l.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(l, null), "handle(" + node + ", " + incidental + "), invalid location")
            }
            return
        }
        addNode(node, incidental)
    }

    abstract fun addNode(node: Node, incidental: String?)
    val tracks: MutableList<Track>
        get() = trackList
}
