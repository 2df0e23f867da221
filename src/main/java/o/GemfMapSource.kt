/*
 * Reads a GEMF tile map that may be split across a main file and continuation files named with
 * "-1", "-2" and so on, and serves both its per-zoom coverage and individual tile bytes. The init
 * block records the length and path of each part it finds. writeEntries and readEntries both call
 * load, which opens raf on the main file, checks the header, and reads labels and segments. With
 * parse true, load also merges the segments of each zoom into a TileGroup and emits one Entry per
 * zoom. loadTile needs the raf and segments left by load: it locates the covering segment, reads
 * that tile's offset and length record, then reads the bytes from whichever part file holds the
 * offset; clear closes raf.
 */
package o

import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import app.Logger4
import android.util.SparseArray as IndexedMap

/**
 * Implementation of the GEMF format as a map layers.
 */
class GemfMapSource
/**
 * Constructor that is used to prepare object. It only collects parts of the map file,
 * content itself is read later.
 *
 * @param mapFile main GEMF map file
 */
(mapFile: File) : MapFileBase(100501, mapFile) {
    // Opened by load and left open so loadTile can seek into it; being lateinit, clear must check
    // isInitialized before closing it.
    private lateinit var raf: RandomAccessFile
    // Parallel to filePaths: index 0 is the main file and index n is the "-n" part; loadTile
    // subtracts these lengths to turn a global offset into a part and a local offset.
    private val fileLengths = ArrayList<Long>()
    private val filePaths = ArrayList<String>()

    // Keyed by the index read from each header info record; a segment points into these maps
    // through its stringIndex.
    private val labelsByIndex = IndexedMap<String>()
    private val enabledByIndex = IndexedMap<Boolean>()

    /**
     * Rectangular range of tiles on a single zoom level stored in the file.
     */
    inner class Segment {
        // The stored zoom plus ZOOM_OFFSET; the X and Y bounds below are inclusive tile indices.
        var zoom = 0
        var minX = 0
        var maxX = 0
        var minY = 0
        var maxY = 0
        var stringIndex = 0
        // File position of this segment's first 12-byte tile record.
        var offset = 0L

        // The area runs from the top-left corner of tile (minX, minY) to the bottom-right corner
        // of tile (maxX, maxY), so the outer tiles are fully inside it.
        fun toGeometry(calibration: Calibration): Geometry {
            val tl = MapController.topLeft(calibration, minX, minY);
            val br = MapController.bottomRight(calibration, maxX, maxY)

            return GeometryUtils.fromBounds(Calibration.createBounds(tl, br))
        }
    }

    /**
     * Merged coverage of all segments with the same zoom level.
     */
    inner class TileGroup(segment: Segment) {
        val zoom = segment.zoom
        val calibration: Calibration = mapProvider().calibrationFor(zoom)
        private var geometry: Geometry = segment.toGeometry(calibration)

        fun update(segment: Segment) {
            geometry = geometry.union(segment.toGeometry(calibration))
        }

        fun resultGeometry(): Geometry {
            return geometry.normalize()
        }
    }

    private val segments = ArrayList<Segment>()

    init {
        // initialize paths
        var file = mapFile
        // Suffixes start at 1 and the loop stops at the first missing file, so with map, map-1 and
        // map-3 only the first two parts are recorded.
        var i = 1
        while (file.exists()) {
            fileLengths.add(file.length())
            filePaths.add(file.absolutePath)
            file = File(mapFile.absolutePath + "-" + i)
            i++
        }
    }

    private val scale = MapController.density()

    override fun iconResource(): Int {
        return R.drawable.ic_custom_map_gemf
    }

    override fun density(): Float {
        return scale
    }

    override fun totalSize(): Long {
        // Sum over every recorded part, not just the main file.
        return fileLengths.sum()
    }

    @Throws(InitializingProblemException::class)
    override fun writeEntries(result: MutableList<Entry>, writer: ByteArrayWriter) {
        // When the file is absent or load fails, clear closes raf and nothing is written, not even
        // the count.
        if (!(FileUtils2.exists(mapFile()) && mapFile().isFile) || !load(result, true)) {
            clear()
            return
        }

        writer.writeInt(result.size)
        result.forEach {
            it.writeTo(writer)
        }
    }

    @Throws(InitializingProblemException::class)
    override fun readEntries(data: MutableList<Entry>, reader: RandomAccessReader) {
        // load runs with parse false so raf and segments are ready for loadTile; the entries
        // themselves come from the reader.
        if (!(FileUtils2.exists(mapFile()) && mapFile().isFile) || !load(data, false)) {
            clear()
            return
        }

        val count = reader.readInt()
        for (i in 0 until count) {
            data.add(Entry.read(reader))
        }
    }

    @Throws(InitializingProblemException::class)
    private fun load(result: MutableList<Entry>, parse: Boolean): Boolean {
        try {
            // prepare reader
            val map = mapFile()
            raf = RandomAccessFile(map, "r")

            // start to read headers
            val version = raf.readInt()
            // Header order is version, tile size, info count, info records, segment count, then
            // segment records.
            if (version != REQUIRED_VERSION) {
                throw InitializingProblemException("Wrong GEMF version: `$version`. Only version `$REQUIRED_VERSION` is supported.")
            }

            // check tile size
            val tileSize = raf.readInt()
            if (tileSize != TILE_SIZE) {
                throw InitializingProblemException("\"Wrong tile size `$tileSize`. Only `" + TILE_SIZE + "px` is supported.")
            }

            // prepare labels, theirs enable/disable and possible provider ID
            val infoCount = raf.readInt()
            for (i in 0 until infoCount) {
                val index = raf.readInt()
                val size = raf.readInt()
                // Rejects a size larger than the bytes left in the file, so a corrupt length
                // cannot force a huge allocation.
                if (size < 0 || size > raf.length() - raf.filePointer) {
                    throw IOException("Invalid label size `$size` in GEMF header")
                }
                val cBuff = ByteArray(size)
                raf.read(cBuff, 0, size)
                val label = String(cBuff)
                labelsByIndex[index] = label
                enabledByIndex[index] = true

                // Characters after the marker up to the next '>' are parsed as a provider id. An
                // unknown id falls back to the current provider.
                val start = label.indexOf("<Locus;")
                // For "Name<Locus;42>", start is 4 and end is 13, so the id string is "42"; a
                // label without the marker has start -1 and is skipped by the check below.
                val end = label.indexOf(">", start + 7)
                if (start != -1 && end != -1) {
                    val idString = label
                        .substring(start + 7, end)
                    val id = NumberParser.parse(idString)
                    val provider = MapProviderRegistry.find(id) ?: run {
                        mapProvider()
                    }
                    registerProvider(provider)
                }
            }

            // read segments
            val segmentCount = raf.readInt()
            for (i in 0 until segmentCount) {
                val segment = Segment()
                // A stored zoom of 0 becomes 8.
                segment.zoom = raf.readInt() + ZOOM_OFFSET
                segment.minX = raf.readInt()
                segment.maxX = raf.readInt()
                segment.minY = raf.readInt()
                segment.maxY = raf.readInt()
                segment.stringIndex = raf.readInt()
                // Each segment record is 32 bytes: six ints followed by one long.
                segment.offset = raf.readLong()
                segments.add(segment)
            }

            // The readEntries path stops here, with raf and segments already loaded.
            if (!parse) return true

            val groups = ArrayList<TileGroup>()

            // Groups are created in the order their zooms first appear; later segments of the same
            // zoom are unioned into the existing group.
            segments.forEach { segment ->
                groups.find { it.zoom == segment.zoom }?.let {
                    it.update(segment)
                } ?: run {
                    groups.add(TileGroup(segment))
                }
            }

            groups.forEach { group ->
                result.add(Entry.create(group.calibration, group.resultGeometry()))
            }

            return true
        } catch (fnfe: FileNotFoundException) {
            Logger4.e(fnfe, "FileNotFound reading GEMF")
        } catch (ie: IOException) {
            Logger4.e(ie, "IOException reading GEMF")
        }

        return false
    }

    override fun getTileRequest(
        rLayer: MapLayer,
        calibration: Calibration,
        tilePosX: Int,
        tilePosY: Int,
        rotation: Int
    ): TileImageRequest {
        // The X position is mapped through the provider's tileIndex for this zoom; Y is passed on
        // unchanged.
        return super
            .getTileRequest(rLayer, calibration, tilePosX, tilePosY, rotation)
            .apply {
                val zoomLevel = calibration.zoomLevel()
                val tx = mapProvider().tileIndex(tilePosX, zoomLevel)
                setRange(tx, tilePosY, zoomLevel)
            }
    }

    override fun loadTile(request: TileImageRequest): TileContent {
        // raf's seek and read share one file pointer, so concurrent tile loads are serialized on
        // the provider.
        synchronized(mapProvider()) {
            // get segment
            val segment = segments.find {
                // The first matching segment wins if segments overlap.
                request.zoom() == it.zoom
                    && request.getSourceX() >= it.minX
                    && request.getSourceX() <= it.maxX
                    && request.y >= it.minY
                    && request.y <= it.maxY
                    && enabledByIndex[it.stringIndex]!!
            }
                ?: run {
                    return TileContent.outOfBounds(request.tile)
                }

            // calculate position to read
            val position = (request.getSourceX() - segment.minX) * (segment.maxY + 1 - segment.minY) + (request.y - segment.minY)

            // read required content if available
            var count = 0
            var error: ByteArray? = null
            var rawData: ByteArray? = null
            try {
                raf.run {
                    seek(segment.offset + position.toLong() * COMPOSITE_SIZE)
                    var offset = readLong()
                    count = readInt()
                    // A zero length means the tile is absent, which is reported as missing without
                    // a warning.
                    if (count == 0) {
                        error = byteArrayOf()
                        return@run
                    }

                    var current = raf
                    // Offsets past the first part are reduced part by part. For lengths [100, 50]
                    // and offset 130, this gives part 1 at offset 30, and offset 100 part 1 at 0.
                    // The last part takes any remainder.
                    if (offset >= fileLengths[0]) {
                        var i = 0
                        while (i < fileLengths.size - 1) {
                            if (offset < fileLengths[i]) {
                                // correct range
                                break
                            }
                            offset -= fileLengths[i]
                            i++
                        }
                        // Opened for this one tile and closed again below.
                        current = RandomAccessFile(filePaths[i], "r")
                    }

                    // load buffer
                    if (offset < 0 || count < 0 || count > current.length() - offset) {
                        error = byteArrayOf()
                    } else {
                        val buffer = ByteArray(count)
                        rawData = buffer
                        current.seek(offset)
                        // A single read call; a short read is treated as a failure.
                        if (current.read(buffer, 0, count) != count) {
                            error = byteArrayOf()
                        }
                    }

                    // close additional file
                    if (current != raf) {
                        IoUtils.closeQuietly(current)
                    }
                }
            } catch (e: IOException) {
                // general error
                Logger4.w(e, "directDownload($request)")
                error = byteArrayOf()
            }

            return when {
                // Checked before error, so an absent tile is not logged as a load failure.
                count == 0 -> TileContent.missing(request.tile)
                error == null -> TileContent.create(request.tile, rawData!!)
                else -> {
                    // error loading data
                    Logger4.w("directDownload(), unable to load data")
                    TileContent.missing(request.tile)
                }
            }
        }
    }

    override fun clear() {
        super.clear()
        // clear may run before load ever opened the file.
        if (::raf.isInitialized) {
            IoUtils.closeQuietly(raf)
        }
    }

    // COMPOSITE_SIZE is one tile record: an 8-byte offset plus a 4-byte length.
    companion object {

        /**
         * Offset added to zoom level stored in the file.
         */
        const val ZOOM_OFFSET = 8

        /**
         * Required version of GEMF file.
         */
        private const val REQUIRED_VERSION = 4

        /**
         * Required tile size, constant value.
         */
        private const val TILE_SIZE = 256

        // how big is composite info about raw data for single tile
        private const val COMPOSITE_SIZE = 12
    }
}
