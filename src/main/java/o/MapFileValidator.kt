package o

import java.io.File
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.reader.header.MapFileHeader
import org.mapsforge.map.reader.header.MapFileInfo

/**
 * Checks that a vector map file (a Mapsforge binary map) can be read: the map-file reader opens
 * it and reads its header. [close] releases the file.
 */
class MapFileValidator {

    private var reader: MapFile? = null

    /** Opens [file] and reads its header; the result tells whether that worked and, if not, why. */
    fun validate(file: File): Result {
        close()
        return try {
            reader = MapFile(file)
            Result(null)
        } catch (e: Exception) {
            Result("invalid map file '${file.name}': ${e.message ?: e.javaClass.simpleName}")
        }
    }

    fun close() {
        reader?.close()
        reader = null
    }

    /** Result of [validate]: valid, or the problem found. */
    class Result(private val problem: String?) {

        fun isValid(): Boolean = problem == null

        override fun toString(): String = problem ?: "valid"
    }
}

/** Header of the map file. */
fun MapFile.getHeader(): MapFileHeader? = mapFileHeader

/** Information of the map file's header (version, comment, date, bounds, zooms ...). */
fun MapFileHeader.getInfo(): MapFileInfo? = mapFileInfo
