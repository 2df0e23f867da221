/*
 * Stand-ins for the renderer of IMG vector maps (o.FileMapSource): the engine that paints an IMG
 * map's tiles and makes its pages (zoom levels) exists nowhere (src/main/java/o/BitmapRenderer.kt
 * is written on that missing engine and stays out: it draws through the left-out o/ChartRenderer3.java,
 * o/MapDrawer.java and more, see their entries). The map file is opened through the first-commit
 * o/TileReader.java by the stand-in painter in stubs/o/ImgEngine.kt; these make no page and draw
 * nothing: an IMG map gets no zoom levels, so it is reported as a problem file and not shown, and a
 * tile asked for anyway is left to the map's fallback tile.
 */
package stubs.render

import java.io.File
import o.Painter

/** Renderer of an IMG map's tiles with [painter]: it draws none. */
class BitmapRenderer(private val painter: Painter) {

    /** Zoom offset of the map's tiles: none. */
    fun zoomOffset(): Int = 0

    /** Tile of [request]: none is drawn. */
    fun render(request: Any?): Nothing? = null
}

/** Pages (sub-maps) of the IMG map file: none is made. */
fun File.pages(): List<Int> = emptyList()

/** Page [index] of the IMG map file: there is none. */
fun File.getPage(index: Int): Nothing = throw IllegalStateException("page $index of $this: IMG maps have no pages")
