package o

/**
 * Events about the geometry drawn on the main map.
 */
object GeometryEvents {

    /**
     * Measures of the drawing changed (points added or removed, type changed).
     */
    class Event(private val tool: GeometryTool) {

        fun value(): GeometryTool = tool
    }
}
