package o

import java.io.File

/**
 * Where the files of a project's file data layers are kept: the folder [root] and a notice when
 * a layer of it was loaded or removed.
 */
interface LayerStorage {

    /** Folder of the layers' files. */
    fun root(): File

    /** A layer of the storage was loaded onto the map or taken off it. */
    fun notifyChanged()
}
