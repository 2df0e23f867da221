package o

import java.io.File

/**
 * Sources of the maps.
 */
object MapSources {

    /** A source of maps made of files (such as a group of map files). */
    interface Source {

        /** Files of the source's maps. */
        fun files(): List<File>
    }
}
