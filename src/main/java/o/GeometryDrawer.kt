package o

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drawing of a new geometry (point, line or area) on the main map. Collects its points, tells
 * its listeners about each change and publishes the measures of the drawing ([GeometryState]).
 */
class GeometryDrawer {

    /**
     * Type of the geometry being drawn; [NONE] while nothing is drawn.
     */
    enum class Type {
        NONE,
        POINT,
        LINE,
        AREA
    }

    /**
     * Change of the drawing, with the number of objects (points) it now holds.
     */
    class MapEvent(val objectsCount: Int)

    /**
     * Points of the drawing, in the order they were added.
     */
    class Points {
        val items: MutableList<MapPoint> = ArrayList()
    }

    /**
     * Type of the current drawing.
     */
    var type: Type = Type.NONE
        private set

    /**
     * Points of the current drawing.
     */
    val points = Points()

    private val listeners = CopyOnWriteArrayList<GeometryDrawerListener>()

    fun addListener(listener: GeometryDrawerListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: GeometryDrawerListener) {
        listeners.remove(listener)
    }

    /**
     * Start a new drawing of [newType]; points of a former drawing are dropped.
     */
    fun start(newType: Type) {
        type = newType
        points.items.clear()
        notifyChanged()
    }

    /**
     * Add [point] to the drawing; each listener may adjust it first. A point drawing keeps a
     * single point. Nothing is added while no drawing runs.
     */
    fun addPoint(point: MapPoint) {
        if (type == Type.NONE) {
            return
        }
        var p = point
        listeners.forEach { p = it.adjustPoint(p) }
        if (type == Type.POINT) {
            points.items.clear()
        }
        points.items.add(p)
        notifyChanged()
    }

    /**
     * Remove the last added point; returns false when there is none.
     */
    fun removeLastPoint(): Boolean {
        if (points.items.isEmpty()) {
            return false
        }
        points.items.removeAt(points.items.size - 1)
        notifyChanged()
        return true
    }

    /**
     * End the drawing: no type, no points.
     */
    fun clear() {
        start(Type.NONE)
    }

    /**
     * Measures of the current drawing.
     */
    fun measure(): GeometryTool = GeometryTool(type, points.items.toList())

    companion object {

        /**
         * Drawer of the main map, shared by the main screen and its panels.
         */
        @JvmStatic
        val main: GeometryDrawer by lazy { GeometryDrawer() }
    }

    private fun notifyChanged() {
        val count = points.items.size
        listeners.forEach {
            it.onMapEvent(MapEvent(count))
            it.updateFab(type, count)
        }
        GeometryState.update(measure())
    }
}
