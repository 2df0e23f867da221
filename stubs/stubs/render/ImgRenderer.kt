/*
 * Stand-ins for the renderer of IMG vector maps (o.FileMapSource): the engine that reads an IMG
 * map file's pages and paints its tiles exists nowhere (src/main/java/o/BitmapRenderer.kt,
 * o/DefaultMarkerFactory.java and o/TileReader.java are written on that missing engine and stay
 * out: besides its missing classes they need more left-out first-commit files of it, such as
 * o/ChartRenderer3.java, o/MapDrawer.java and o/TreeDecoder.java). These read no page and draw nothing: an IMG map gets no zoom levels, so it is reported as
 * a problem file and not shown, and a tile asked for anyway is left to the map's fallback tile.
 */
package stubs.render

import java.io.File

/** Renderer of an IMG map's tiles with [painter]: it draws none. */
class BitmapRenderer(private val painter: Painter) {

    /** Zoom offset of the map's tiles: none. */
    fun zoomOffset(): Int = 0

    /** Tile of [request]: none is drawn. */
    fun render(request: Any?): Nothing? = null
}

/** Painter of an IMG map's content; its bounds are those of what it painted: nothing, so all 0. */
class Painter {
    val left: Float = 0f
    val top: Float = 0f
    val right: Float = 0f
    val bottom: Float = 0f

    /** Paints [source] with the markers of [markers]: nothing is painted. */
    fun paint(source: Any?, antiAlias: Boolean, markers: DefaultMarkerFactory) {}

    /** What the painter draws from: no map is open. */
    fun drawingSource(): Any? = null

    /** Releases what the painter holds: nothing. */
    fun recycle() {}

    /** Edge [this] on the painter's tile grid: without a grid it stays as it is. */
    fun Double.snapToTile(): Double = this
}

/** Factory of the markers drawn on an IMG map: none is drawn. */
class DefaultMarkerFactory

/** Pages (sub-maps) of the IMG map file: none can be read. */
fun File.pages(): List<Int> = emptyList()

/** Page [index] of the IMG map file: there is none to read. */
fun File.getPage(index: Int): Nothing = throw IllegalStateException("page $index of $this: IMG maps can't be read")
