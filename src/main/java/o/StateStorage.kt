package o

import java.io.File
import java.io.IOException

/** A file that keeps the saved state of something (the shown entries of a KML package). */
class StateFile(val file: File)

/** Reads and writes saved states (bytes) in their state files. */
class StateStorage private constructor() {

    /** The state saved in [state], null while nothing is saved there (or it can't be read). */
    fun load(state: StateFile): ByteArray? =
        try {
            if (state.file.isFile) state.file.readBytes() else null
        } catch (e: IOException) {
            null
        }

    /** Saves [data] as the state in [state], replacing the one before. */
    @Throws(IOException::class)
    fun save(data: ByteArray, state: StateFile) {
        state.file.parentFile?.mkdirs()
        state.file.writeBytes(data)
    }

    companion object {
        @JvmField
        val instance = StateStorage()
    }
}

/** Deletes files. */
class FileDeleter private constructor() {

    /** Deletes [file]; false when it stays (it doesn't exist or can't be deleted). */
    fun delete(file: File): Boolean = file.delete()

    companion object {
        @JvmField
        val instance = FileDeleter()
    }
}
