/*
 * Stand-ins for the missing classes of the IMG vector map engine beneath o/TileReader.java and
 * o/FileMapSource.kt (they exist nowhere and no served package reads IMG maps): the painter that
 * opens the map file's subfiles into TileReaders and walks them for the first-commit renderer
 * (o/BitmapRenderer.kt, o/ChartRenderer3.java), the file access TileFile, the sections Context3
 * (LBL) and Header2 (RGN), the decoder's State, the marker Drawable2 and the table of Garmin map
 * symbols IconRegistry (read by o/IconLibrary.java; not the Locus icon registry of the left-out
 * o/IconRegistry.kt). The painter reads the IMG directory and each tile's TRE bounds and levels
 * through the first-commit TileReader, SubfileSection and TreeDecoder classes; labels and region
 * data are not read, so a tile gets its background and no map object.
 */
package o

import java.io.File
import java.io.RandomAccessFile
import java.util.BitSet
import android.graphics.Paint

/** Painter of an IMG map's content; its bounds are those of the tiles it opened, in degrees. */
class Painter {
    private val readers = ArrayList<TileReader>()
    private var source: File? = null
    private var markers: MarkerFactory? = null
    var left: Float = 0f
        private set
    var top: Float = 0f
        private set
    var right: Float = 0f
        private set
    var bottom: Float = 0f
        private set

    /** Opens the tiles of the IMG file [source] (one TileReader a tile name) and takes their bounds. */
    fun paint(source: File?, antiAlias: Boolean, markers: MarkerFactory) {
        this.source = source
        this.markers = markers
        if (source == null || !source.isFile) return
        val byName = LinkedHashMap<String, TileReader>()
        val trees = HashMap<TileReader, TreeDecoder>()
        RandomAccessFile(source, "r").use { f ->
            val head = ByteArray(0x410)
            if (f.length() < head.size) return
            f.readFully(head)
            // Masked (XOR) files and files without the signature are not read.
            if (head[0].toInt() != 0 || String(head, 0x10, 6, Charsets.US_ASCII) != "DSKIMG") return
            val blockSize = 1 shl ((head[0x61].toInt() and 0xff) + (head[0x62].toInt() and 0xff))
            val dataStart = u32(head, 0x40c)
            val entry = ByteArray(0x200)
            var pos = 0x200L
            while (pos + entry.size <= minOf(dataStart, f.length())) {
                f.seek(pos)
                f.readFully(entry)
                pos += entry.size
                val name = String(entry, 1, 8, Charsets.US_ASCII).trim()
                val type = String(entry, 9, 3, Charsets.US_ASCII)
                // Entries of the header itself have no name; parts after the first add blocks only.
                if (entry[0].toInt() != 1 || name.isEmpty() || u16(entry, 0x10) != 0 || !type.all { it.isLetterOrDigit() }) continue
                val reader = byName.getOrPut(name) { TileReader(source, this, false) }
                SubfileSection.create(name, type, 0, blockSize, 0, reader).apply {
                    setBaseBlock(u16(entry, 0x20).toInt(), 0)
                    reader.addSection(this)
                    when (this) {
                        is TreeDecoder -> { reader.setDecoder(this); trees[reader] = this }
                        is Header2 -> reader.setHeader(this)
                        is Context3 -> reader.setContext(this)
                        is NetSection -> reader.setNetSection(this)
                    }
                }
            }
        }
        byName.values.forEach { reader ->
            val tre = trees[reader] ?: return@forEach
            tre.readHeader()
            val first = readers.isEmpty()
            readers.add(reader)
            left = if (first) degrees(reader.minY) else minOf(left, degrees(reader.minY))
            right = if (first) degrees(reader.maxY) else maxOf(right, degrees(reader.maxY))
            top = if (first) degrees(reader.maxX) else maxOf(top, degrees(reader.maxX))
            bottom = if (first) degrees(reader.minX) else minOf(bottom, degrees(reader.minX))
        }
    }

    /**
     * Draws the objects of the tiles within [minY]..[maxY] (longitude) and [minX]..[maxX]
     * (latitude), in map units, at [level] map units a pixel, of the object types set in [types],
     * into [renderer], then flushes it.
     */
    fun paint(minY: Int, maxY: Int, minX: Int, maxX: Int, level: Int, types: Int, renderer: RowRenderer) {
        val filter = BitSet.valueOf(longArrayOf(types.toLong()))
        readers.forEach { it.decode(minY, maxY, minX, maxX, level, level, filter, renderer) }
        renderer.flush()
    }

    /** What the painter draws from: the map file given to [paint]. */
    fun drawingSource(): File? = source

    /** Tile readers opened by [paint]. */
    fun readers(): List<TileReader> = readers

    /** Scale of the map units: 2^24 units to 360 degrees. */
    fun getScale(): CoordinateScale = CoordinateScale(360.0 / (1 shl 24))

    /** A reader opened its file: nothing to do, the painter closes idle readers on [recycle]. */
    fun attach(reader: TileReader) {}

    /** Closes the readers' files. */
    fun recycle() {
        readers.forEach { it.closeIfIdle() }
    }

    /** Edge [this] on the painter's tile grid: without a grid it stays as it is. */
    fun Double.snapToTile(): Double = this

    private fun degrees(units: Int): Float = (units * 360.0 / (1 shl 24)).toFloat()

    private fun u16(b: ByteArray, i: Int): Int = (b[i].toInt() and 0xff) or ((b[i + 1].toInt() and 0xff) shl 8)

    private fun u32(b: ByteArray, i: Int): Long = (u16(b, i).toLong()) or (u16(b, i + 2).toLong() shl 16)
}

/** Read access to the map file: the whole buffer is read at the position. */
class TileFile(file: File, keepOpen: Boolean) {
    private val raf = RandomAccessFile(file, "r")

    fun seek(offset: Long) = raf.seek(offset)

    fun read(buf: ByteArray) = raf.readFully(buf)

    fun close() = raf.close()
}

/** The LBL section of a tile: its labels are not read. */
class Context3(name: String, type: String, offset: Int, blockSize: Int, startBlock: Int, fh: TileReader) :
    SubfileSection(name, type, offset, blockSize, startBlock, fh) {
    override fun readHeader() {}
    override fun finish() {}

    /** Label at [offset]: none is read. */
    fun readLabel(offset: Int): String = ""
}

/** The RGN section of a tile: its region data is not read, so a subdivision draws nothing. */
class Header2(name: String, type: String, offset: Int, blockSize: Int, startBlock: Int, fh: TileReader) :
    SubfileSection(name, type, offset, blockSize, startBlock, fh) {
    override fun readHeader() {}
    override fun finish() {}

    fun getStart(): Long = 0
    fun getSpan(): Long = 0
    fun getLimit(): Long = 0
    fun getEnd(): Long = 0
    fun hasFirstRegion(): Boolean = false
    fun hasSecondRegion(): Boolean = false
    fun hasThirdRegion(): Boolean = false

    /** Draws the objects of [node]: none. */
    fun decode(node: TreeNode, context: Context3, network: SubfileSection?, painter: RowRenderer, level: Int, zoom: Int, bits: BitSet, state: State) {}
}

/** State of one decoding pass over the tree. */
class State

/** A marker of an IMG map: nothing is drawn. */
class Drawable2 {
    companion object {
        @JvmStatic
        fun create(type: String, text: String, x: Int, y: Int, line: Int, tileReader: TileReader): Drawable2 = Drawable2()
    }
}

/** Table of the Garmin map symbols: no symbol image is held; lines and areas are stroked in grey. */
class IconRegistry {
    private val paths = HashMap<Int, IconLibrary.PathIcon>()

    /** Symbol of point type [id]: without an image, so a point is not drawn. */
    fun bitmapIcon(id: Int, priority: Int): IconLibrary.BitmapIcon = IconLibrary.BitmapIcon(id, "", null, false, priority)

    /** Style of line or area type [id], drawn with [render]. */
    fun pathIcon(id: Int, render: PathRenderer?): IconLibrary.PathIcon =
        paths.getOrPut(id) { IconLibrary.PathIcon(id, "", render ?: SolidPathRenderer(Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = 0xff606060.toInt()
        }), 0, 0) }

    /** Style of line or area type [id]. */
    fun pathIcon(id: Int): IconLibrary.PathIcon = pathIcon(id, null)

    companion object {
        private val instance = IconRegistry()

        @JvmStatic
        fun instance(): IconRegistry = instance
    }
}
