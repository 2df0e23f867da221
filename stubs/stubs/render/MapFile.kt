/*
 * Stand-in for the map database a vector-map renderer draws from (the files of one map and the
 * maps added to it). The renderer exists nowhere (see TileRenderer); this database holds no files.
 */
package stubs.render

import java.io.File
import o.VectorFileLoader

class MapFile {

    /** File of the main map. */
    fun path(): File? = null

    /** Adds the maps of [loaders]: none can be drawn, so none is added. */
    fun add(loaders: List<VectorFileLoader>): Boolean = false

    /** Adds the map [file]: none can be drawn, so none is added. */
    fun read(file: File): Boolean = false
}
