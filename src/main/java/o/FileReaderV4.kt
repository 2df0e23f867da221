package o

import java.io.File
import org.mapsforge.map.reader.MapFile as MapsforgeFile
import org.mapsforge.map.reader.header.MapFileInfo as MapsforgeHeader

/**
 * Header of a vector map file (mapsforge binary format), as the served reader
 * (org.mapsforge:mapsforge-map-reader) gives it.
 */
class FileInfoV4(val mapFile: File, header: MapsforgeHeader) {

    /** Bounds of the map. */
    val bounds: MapRectD = header.boundingBox.let {
        MapRectD(left = it.minLongitude, top = it.maxLatitude, right = it.maxLongitude, bottom = it.minLatitude)
    }

    /** Name of the map: the header holds none, the map keeps the name it has. */
    val name: String? = null

    /** Version of the file format. */
    val fileVersion: Int = header.fileVersion

    /** Same as [fileVersion]. */
    val type: Int = fileVersion

    /** Size of the map's tiles in px. */
    val tileSize: Int = header.tilePixelSize

    val comment: String? = header.comment

    /** Date of the map's data (ms). */
    val mapDate: Long = header.mapDate

    val zoomLevelMin: Int = header.zoomLevelMin.toInt()

    val zoomLevelMax: Int = header.zoomLevelMax.toInt()

    /** Languages of the map's names, comma separated (null when it has none). */
    val language: String? = header.languagesPreference

    /** Same as [mapDate]. */
    val date: Long = mapDate

    val projection: String? = header.projectionName

    val createdBy: String? = header.createdBy
}

/** Header of a version 3 vector map (same as [FileInfoV4]). */
typealias MapFileInfo = FileInfoV4

/**
 * Reader of a vector map's header: [read] opens the file (throws if it is no map file) and gives
 * its header.
 */
class FileReaderV4(private val file: File) {
    private var reader: MapsforgeFile? = null

    fun read(): FileInfoV4? {
        val r = MapsforgeFile(file)
        reader = r
        return FileInfoV4(file, r.mapFileInfo)
    }

    fun close() {
        reader?.close()
        reader = null
    }
}

/** Reader of a version 3 vector map's header: [load] opens the file, [info] gives its header. */
class VectorFileLoader {
    private var reader: FileReaderV4? = null
    private var header: FileInfoV4? = null

    /** Result of [load]: [OK], or the reason the file could not be read. */
    class LoadResult(private val message: String) {
        fun message(): String = message

        override fun toString(): String = message

        /** The file was read ([OK]). */
        fun isSuccess(): Boolean = this === OK

        /** Why the file could not be read (as [message]). */
        fun reason(): String = message

        companion object {
            val OK = LoadResult("")
        }
    }

    fun load(file: File): LoadResult {
        close()
        header = null
        val r = FileReaderV4(file)
        reader = r
        return try {
            header = r.read()
            LoadResult.OK
        } catch (e: Exception) {
            LoadResult(e.message ?: e.toString())
        }
    }

    /** Header of the loaded file (throws if [load] failed). */
    fun info(): FileInfoV4 = header!!

    /** Opens the map file at [path] for the renderer (as [load]). */
    fun open(path: String): LoadResult = load(File(path))

    /** Header of the opened file (as [info]). */
    fun header(): FileInfoV4 = info()

    fun close() {
        reader?.close()
        reader = null
    }
}
