/*
 * Stand-in for the renderer of version 4 vector maps (o.MapFileV4): the layer that draws a map
 * file's tiles with a render theme exists nowhere. This one draws nothing (every tile is left to
 * the map's blank tile) and takes no other map in.
 */
package stubs.render

import java.io.File

class MapLayer2(private val map: Any) {

    /** Size of the tiles in px: the usual 256. */
    fun size(): Int = 256

    /** Tile of [request]: none is drawn. */
    fun loadTile(request: Any?): Nothing? = null

    /** Adds the map [file]: none can be drawn, so none is added. */
    fun read(file: File): Boolean = false

    /** Adds the opened map [map]: none can be drawn, so none is added. */
    fun add(map: Any): Boolean = false

    fun close() {}
}
