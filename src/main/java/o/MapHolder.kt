package o

import android.graphics.Canvas

/**
 * The main map's holder, as the map magnify setting reaches it: its [renderer] draws the map the
 * main screen shows ([MapContent]) into a bitmap for a preview, and [reset] draws the main map
 * again after the magnification changed.
 */
class MapHolder private constructor() {

    /** What a drawing is for. */
    enum class Mode { SCREENSHOT }

    /** Renderer of the main map for a drawing of its own. */
    val renderer: Renderer
        get() = Renderer(MapContent.instance)

    /** The map's settings changed: what is drawn is dropped and the map drawn again. */
    fun reset() {
        MapContent.instance.clearCache()
        MapContent.instance.redraw()
    }

    /** Draws [map] on a canvas of its own, with or without the maps over the base map. */
    class Renderer(private val map: MapContent) {

        /** The maps over the base map are drawn or not. */
        inner class LayerSettings {
            fun setEnabled(enabled: Boolean) {
                overlays = enabled
            }
        }

        /** Scale the drawing is made at (the map's own one: its zoom). */
        class Viewport {
            fun setScale(scale: Double) {}
        }

        /** Zoom level of the map. */
        inner class Zoom {
            val value: Int
                get() = map.getZoom()
        }

        private var overlays = true

        val layerSettings = LayerSettings()
        val viewport = Viewport()
        val zoom = Zoom()

        /** Items of the map are drawn from [manager] (the map's own ones). */
        fun setItemManager(manager: Any?) {}

        /** Draws the map on [canvas]; [filter] ONLY_MAP leaves out the map items. */
        fun draw(canvas: Canvas, mode: Mode, scale: Float, filter: LayerType.Filter) {
            map.draw(if (filter == LayerType.Filter.ONLY_MAP) MapDataCanvasView.Mode.ONLY_MAP
                     else MapDataCanvasView.Mode.ALL, canvas.width, canvas.height, canvas)
        }

        /** The base map being drawn, null if there is none. */
        fun getLayer(): Layer? = map.currentMap()?.let { Layer(it) }

        /** Base map layer: [pendingCount] tiles are still loading. */
        class Layer(private val layer: MapLayer) {
            val pendingCount: Int
                get() = layer.pendingTileCount()
        }

        fun release() {}
    }

    companion object {
        private val instance = MapHolder()

        @JvmStatic
        fun getInstance(): MapHolder = instance
    }
}
