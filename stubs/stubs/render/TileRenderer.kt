/*
 * Stand-in for the renderer of version 3 vector maps (o.MapFileV3): the engine that draws a map
 * file's tiles with a render theme exists nowhere (src/main/java/o/TileRenderer.kt is written on
 * that missing engine and stays out). This one opens no map and draws nothing: every tile is left
 * to the map's blank tile, and no other map can be taken in.
 */
package stubs.render

import java.io.File
import o.VectorFileLoader

open class TileRenderer(private val map: Any) {

    /** Size of the tiles in px. */
    fun size(): Int = TILE_SIZE

    /** Tile of [request]: none is drawn. */
    fun read(request: Any?): Nothing? = null

    /** The map database the renderer draws from: none is open. */
    fun mapFile(): MapFile? = null

    fun close() {}

    /** Opens map files for the renderer. */
    object Factory {
        /** Loader of [map]'s file for the renderer: no map opens. */
        fun fromFile(map: Any): VectorFileLoader? = null
    }

    companion object {
        const val TILE_SIZE = 256

        /** The renderers of version 3 maps as one (the calls reach all of them). */
        val instance: Companion
            get() = this

        /** The theme changed: the tiles drawn with the old one go. Here none is drawn: nothing to do. */
        fun refresh() {}

        /** Drops what the renderers keep of the theme in use: they keep nothing. */
        fun reset() {}
    }
}
