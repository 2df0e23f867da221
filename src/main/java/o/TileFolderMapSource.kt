package o

import java.io.File
import o.BitmapDecoder as ImageLoader

/**
 * Specific MapFile implementation that directly reads tiles from locally
 * stored files on device. This implementation is used for numbered quadTile
 * tile folders with directly images inside.
 */
class TileFolderMapSource : MapFileBase {
    /**
     * Default constructor.
     */
    constructor(dir: File
    ) : super(
        101201,
        dir
    )

    /**
     * Variable that determine if source is locked or not.
     */
    override val isLocked: Boolean = false

    /**
     * Drawable resource related to this file map source.
     */
    override val iconRes: Int = com.dradenia.locus.core.R.drawable.ic_info

    /**
     * Default background scale.
     */
    override val defaultScale: Float = MapController.defaultScale()

    /**
     * Suffix for each singular quadTile tile. This suffix is detected from existing files.
     */
    private var suffixText = ""

    /**
     * Scale of the zoom levels: the detected tile width in units of 256 px (see [addItems]).
     */
    private var tileScale = 1f

    override fun density(): Float = tileScale

    override fun isAvailable(): Boolean =
        mapFile().exists()

    override fun addItems(
        items: MutableList<MapFileBase.Item>,
        output: ByteArrayWriter
    ) {
        // get first level of items (should be several numbers) and thanks to these we
        // will determine all available files
        val level = ArrayUtils3.asList(FileUtils2.listFiles(mapFile()))
        // findTiles returns null for an empty folder, for no numbered subfolders, or when no file
        // has a known suffix; suffixText and the zoom setup are then left unchanged.
        findTiles(level)?.let {
            suffixText = it.first
            // Only widths that are a multiple of 256 other than 256 itself change the setup: 512
            // gives progress 2.0 and 768 gives 3.0, while 256 or 300 leave both untouched.
            if (it.second != 256 && it.second % 256 == 0) {
                // tiles are a multiple of 256 pixels wide, so provide blank tiles
                // used for loading and scale the zoom levels
                mapProvider = BlankMapProvider(1)
                tileScale = it.second / 256f
            }
        }

        // append directly all tiles
        readIndexes(level).forEach {
            // One item per numbered folder, in ascending order, and the folder number is shifted
            // by 8 before lookup, e.g. folder 3 uses zoomLevels.value(11).
            items.add(
                MapFileBase.Item.create(
                    mapProvider().calibrationFor(it + 8)
                )
            )
        }
    }

    /**
     * Items are always rebuilt from the folder tree in addItems, so nothing is read back here.
     */
    override fun readItems(
        items: MutableList<MapFileBase.Item>,
        input: RandomAccessReader
    ) {
        // nothing to do here
    }

    override fun createRequest(
        mapLayer: MapLayer,
        mc: Calibration,
        x: Int,
        y: Int,
        zoom: Int
    ): TileImageRequest {
        val ir = super.createRequest(mapLayer, mc, x, y, zoom)
        // Only x is remapped through zoomLevels.tileOffset for the calibration's map size; y is
        // passed through unchanged.
        ir.setOffset(
            mapProvider().tileIndex(x, mc.zoomLevel()),
            y, mc.zoomLevel() - 8
        )
        return ir
    }

    /**
     * The tile path is mapFile/zoom/x/y plus the detected suffix, e.g. "12/2200/1400.png.tile".
     */
    override fun createTile(request: TileImageRequest): TileContent {
        // check for file
        val file = File(
            mapFile(),
            "${request.getSourceZoom()}/${request.getSourceX()}/${request.getSourceY()}$suffixText"
        )

        // check if file exists
        return if (file.exists()) {
            TileContent.fromBitmap(request.data,
                ImageLoader.instance().loadBitmap(file.absolutePath), true)
        } else {
            // A missing file gives an empty tile rather than an error, so gaps in the folder tree
            // are allowed.
            TileContent.empty(request.data)
        }
    }

    companion object {
        /**
         * List of known file suffix.
         */
        private val tileSuffixes = arrayOf(".bni", "_png", ".png.tile", ".jpg.tile", ".jpeg.tile")

        /**
         * Try to analyze files in the given tiles structure and extract
         * map file extension.
         *
         * @param level first level of tile structure
         * @return extracted tile file suffix with the tile width or `null` if not found
         */
        fun detect(level: List<File>?): Pair<String, Int>? = findTiles(level)

        fun findTiles(level: List<File>?): Pair<String, Int>? {
            level ?: return null
            if (level.isEmpty()) {
                return null
            }

            // get indexes
            val indexes = readIndexes(level)

            // check size
            if (indexes.isEmpty()) {
                return null
            }

            // iterate over each folder and find first tile
            val nameRoot = level[0].parentFile
            // Returns on the first matching file, with folders scanned in ascending index and
            // suffixes in array order; the width falls back to 256 when the bitmap cannot be
            // loaded.
            indexes.forEach { index ->
                FileUtils2.listFiles(File(nameRoot, "$index/"))
                    .filter { it.isDirectory && NumberParser.parseInt(it.name) != 0 }
                    .forEach { dir ->
                        FileUtils2.listFiles(dir)
                            .filter { it.isFile }
                            .forEach { tile ->
                                tileSuffixes.forEach { suffix ->
                                    // check for suffix
                                    if (StringUtils.contains(tile.name, suffix, false)) {
                                        // determine tile width
                                        val tileWidth = ImageLoader.instance().loadBitmap(tile.absolutePath)
                                                ?.width ?: 256
                                        return Pair(suffix, tileWidth)
                                    }
                                }
                            }
                    }
            }
            return null
        }

        /**
         * Read sorted numeric folder indexes from the given level.
         */
        private fun readIndexes(level: List<File>): IntArray {
            val indexes = ArrayList<Int>()
            for (f in level) {
                if (f.isDirectory) {
                    val index = NumberParser.parseInt(f.name)
                    // Names parsing to 0 are skipped and duplicate numbers are kept once.
                    if (index != 0 && !indexes.contains(index)) {
                        indexes.add(index)
                    }
                }
            }

            // convert and sort indexes
            return indexes.toIntArray().apply {
                // Sorted ascending so both addItems and findTiles start from the lowest level.
                sort()
            }
        }
    }
}
