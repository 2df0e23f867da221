/*
 * Wraps a DatabaseSource, passing through its file and readiness, and classifies the file as OAM
 * or INTERNAL from its name suffix.
 */
package app

import java.io.File

open class DatabaseFileInfo(
    protected val source: DatabaseSource
) {
    fun file(): File = source.file

    fun isReady(): Boolean = source.isReady()

    fun location(): Location {
        val name = file().name

        // For example, map_oam.osm.db gives OAM, while map.osm.db gives INTERNAL.
        return if (name.endsWith("_oam.osm.db")) {
            Location.OAM
        } else {
            Location.INTERNAL
        }
    }

    enum class Location {
        INTERNAL,
        OAM
    }
}
