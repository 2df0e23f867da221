package o

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import java.util.Hashtable
import app.Logger4
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.graphics.BitmapFactory
import o.StringUtils as IS_VALID_ATTR

/**
 * Wrapper for MBTiles map, that allows to read metadata and tiles content.
 * @param f file with raw MBTiles database
 */
class MbTilesSource(f: File) : MapFileBase(100405, f) {

    val tilesMetadata = Hashtable<String, String>()
    val gridReader = GridDataReader(this)
    private var cachedDatabase: TileDatabase? = null
    /**
     * Opens lazily and reopens after close() has cleared the cached instance.
     */
    val database: TileDatabase
        get() {
            if (cachedDatabase == null) {
                cachedDatabase = TileDatabase(file.absolutePath)
            }
            return cachedDatabase!!
        }
    private var contentType = TileContent.Format.RASTER

    override val iconRes: Int = R.drawable.ic_custom_map_mbt

    override val scaleFactor: Float
        get() {
            // A missing or blank value counts as 1, so the result is just the default scale
            // factor.
            val factor = tilesMetadata["scaleFactor"]?.takeIf { it.isNotBlank() }?.let {
                NumberParser.parseFloat(it)
            } ?: 1f
            return MapController.defaultScaleFactor() * factor
        }

    override val attribution: CharSequence
        get() = tilesMetadata["attribution"] ?: super.attribution

    @Throws(InitializingProblemException::class)
    override fun writeLevels(output: MutableList<MapFileBase.Level>, w: ByteArrayWriter) {
        try {
            val db = database
            if (db.connection() == null) {
                throw InitializingProblemException("cannot open database $file")
            }
            loadMetadata()
            applyScale()
            var zooms = db.zoomLevels()
            if (zooms == null || zooms.isEmpty()) {
                throw InitializingProblemException("Cannot obtain zoom levels")
            }
            val zgbs = db.getBounds(grid(), zooms)
            // With no valid bounds nothing is added or written, and the database is still closed.
            if (!zgbs.isValid()) {
                return
            }
            zooms = zgbs.zooms()
            val bounds = zgbs.bounds()
            for (i in zooms.indices) {
                // Levels are kept 8 above the MBTiles zoom, so zoom 3 in the file is stored as 11.
                // zoomToLevel() undoes this.
                zooms[i] = zooms[i] + 8
                val calibration = grid().calibration(zooms[i])
                output.add(MapFileBase.Level.create(calibration, GeometryUtils.toGeometry(bounds[i]!!)))
            }

            // The level count goes first; readData() reads it back in the same order.
            w.write(output.size)
            for (o in output) {
                o.writeTo(w)
            }

        } finally {
            close()
        }
    }

    override fun readLevels(input: MutableList<MapFileBase.Level>, r: RandomAccessReader) {
        try {
            loadMetadata()
            applyScale()
            val length = r.readInt()
            for (n in 0 until length) {
                val level = MapFileBase.Level.fromInput(r)
                input.add(level)
            }
        } finally {
            close()
        }
    }

    private fun applyScale() {
        val tileSize = database.tileSize()
        // Only whole multiples of 256 are rescaled. 512 gives scale 2, while 384 and 256 leave the
        // grid unchanged.
        if (tileSize != 256 && tileSize % 256 == 0) {
            provider = BlankMapProvider(1)
            grid().setScale(tileSize / 256f)
        }
    }

    private fun loadMetadata() {
        // Cleared first so keys from an earlier load don't survive a reload.
        tilesMetadata.clear()
        tilesMetadata.putAll(database.metadataMap())

        //determine format
        val format = tilesMetadata["format"] ?: ""
        // Only "pbf" selects vector content. A missing or other format falls back to raster.
        contentType = if (IS_VALID_ATTR.isValid(format) && (format == "pbf"))
            TileContent.Format.VECTOR else
            TileContent.Format.RASTER

        // is name present?
        val name = tilesMetadata["name"]?.takeIf { it.isNotBlank() }
        if (name != null) {
            this.name = name
        }

        // is center present?
        val center = tilesMetadata["center"]?.takeIf { it.isNotBlank() }
        if (center != null) {
            // MBTiles stores the center as longitude,latitude,zoom. The zoom is ignored, and any
            // other field count leaves the center unset.
            val centers = center.split(",")
            if (centers.size == 3) {
                setCenter(Location2(NumberParser.parseDouble(centers[1]),
                        NumberParser.parseDouble(centers[0])))
            }
        }
    }

    override fun createRequest(layer: MapLayer, calibration: Calibration, x: Int, y: Int, zoom: Int): TileImageRequest {
        val level = super.createRequest(layer, calibration, x, y, zoom)
        val zoomLevel = calibration.getZoomLevel()
        level.setTileLocation(tileIndex(x, zoomLevel), tmsY(y, zoomLevel), zoomToLevel(zoomLevel))
        return level
    }

    fun tileIndex(x: Int, zoom: Int): Int {
        return grid().index(x, zoom)
    }

    /**
     * MBTiles rows follow TMS order, counted from the bottom. With a max index of 8, y 0 becomes 7
     * and y 7 becomes 0.
     */
    fun tmsY(y: Int, zoom: Int): Int {
        return MapController.maxTileIndex(zoom, grid().getRegistry()) - y - 1
    }

    /**
     * Any failure is logged and an empty tile is returned, so callers never see an exception.
     */
    override fun loadTile(level: TileImageRequest): TileContent {
        try {
            val data = database.readTile(level.getSourceX(), level.getSourceY(), level.getSourceZoom())
            when (contentType) {
                TileContent.Format.RASTER -> return TileContent.create(level.tileId, data)
                TileContent.Format.VECTOR -> {
                    // reflective check; an empty tile is returned in both outcomes
                    val holder = (ClassResolver.resolve(13 - TextUtils.indexOf("", '0', 0, 0),
                            Color.green(0).toChar(), 83 - AndroidCharacter.getMirror('0').code) as Class<*>)
                            .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                    val instance = try {
                        (ClassResolver.resolve(KeyEvent.normalizeMetaState(0) + 14,
                                View.MeasureSpec.getSize(0).toChar(), 35 - Color.red(0)) as Class<*>)
                                .getMethod("write").invoke(holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val passed = try {
                        (ClassResolver.resolve(SystemClock.currentThreadTimeMillis().compareTo(-1L) + 11,
                                (KeyEvent.normalizeMetaState(0) + 53181).toChar(),
                                View.getDefaultSize(0, 0) + 9) as Class<*>)
                                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                                .invoke(instance) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (passed) {
                        return TileContent.create(level.tileId)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "loadRequest($level)")
        }
        return TileContent.create(level.tileId)
    }

    override fun close() {
        super.close()
        if (cachedDatabase != null) {
            cachedDatabase!!.close()
        }
        // Cleared so the next access to database opens a fresh connection.
        cachedDatabase = null
    }

    fun zoomToLevel(zoom: Int) = zoom - 8

    /** Row of the tile [y] in the file (same as [tmsY]). */
    fun tileRow(y: Int, zoom: Int): Int = tmsY(y, zoom)

    /** Zoom of the file's tiles at the map's [zoom] (same as [zoomToLevel]). */
    fun tableName(zoom: Int): Int = zoomToLevel(zoom)

    // online map whose tile grid the map's tiles follow (same as [mapProvider])
    private var provider: OnlineMapProvider
        get() = mapProvider
        set(value) {
            mapProvider = value
        }

    // tile grid of the map: its [provider]
    private fun grid(): OnlineMapProvider = provider

    /**
     * The MBTiles database of the map (SQLite): its metadata, the zoom levels and tiles, and the
     * UTFGrid data of maps that have it. Opened read-only on first use; after [close] the next use
     * opens it again.
     */
    class TileDatabase(private val path: String) {

        private var db: SQLiteDatabase? = null

        // -1 = not yet checked, 0 = no grid data, 1 = grid data available
        private var gridDataState = -1

        /** The open database, `null` when the file can't be opened. */
        @Synchronized
        fun connection(): SQLiteDatabase? {
            db?.let {
                if (it.isOpen) {
                    return it
                }
            }
            db = try {
                SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS, DbErrorHandler())
            } catch (e: Exception) {
                Logger4.e(e, "connection(), path: $path")
                null
            }
            return db
        }

        /** Name/value pairs of the metadata table, empty when they can't be read. */
        fun metadataMap(): Map<String, String> {
            val values = Hashtable<String, String>()
            val db = connection() ?: return values
            try {
                db.query("metadata", arrayOf("name", "value"), null, null, null, null, null).use {
                    while (it.moveToNext()) {
                        val name = it.getString(0)
                        val value = it.getString(1)
                        if (name != null && value != null) {
                            values[name] = value
                        }
                    }
                }
            } catch (e: Exception) {
                Logger4.e(e, "metadataMap()")
            }
            return values
        }

        /** Zoom levels of the file's tiles (as the file counts them), empty when none can be read. */
        @Throws(InitializingProblemException::class)
        fun zoomLevels(): IntArray {
            val db = connection() ?: return IntArray(0)
            return try {
                db.query(true, "tiles", arrayOf("zoom_level"), null, null, null, null, null, null).use {
                    IntArray(it.count) { index ->
                        it.moveToPosition(index)
                        it.getInt(0)
                    }
                }
            } catch (e: SQLiteDatabaseCorruptException) {
                // a damaged file is a loading problem, not a map without zooms
                throw InitializingProblemException(e.message ?: "corrupt database $path")
            } catch (e: Exception) {
                Logger4.e(e, "zoomLevels()")
                IntArray(0)
            }
        }

        /**
         * Areas the tiles of the [zooms] (as the file counts them) cover on the tile grid of
         * [grid] (its zooms 8 above the file's); zooms without tiles are left out.
         */
        fun getBounds(grid: OnlineMapProvider, zooms: IntArray): ZoomBounds {
            val found = ArrayList<Int>()
            val bounds = ArrayList<RectD?>()
            val db = connection() ?: return ZoomBounds(IntArray(0), emptyArray())
            for (zoom in zooms) {
                try {
                    db.rawQuery("SELECT MIN(tile_column), MAX(tile_column), MIN(tile_row), MAX(tile_row)" +
                            " FROM tiles WHERE zoom_level = ?", arrayOf(zoom.toString())).use {
                        if (it.moveToFirst() && !it.isNull(0)) {
                            val level = zoom + 8
                            val calibration = grid.getCalibration(level)
                            // rows are counted from the bottom in the file (TMS)
                            val rows = MapController.tileCountAt(level, grid.tileDivisor())
                            val topLeft = MapController.tileStart(calibration, it.getInt(0), rows - it.getInt(3) - 1)
                            val bottomRight = MapController.tileEnd(calibration, it.getInt(1), rows - it.getInt(2) - 1)
                            found.add(zoom)
                            bounds.add(Calibration.createBounds(topLeft, bottomRight))
                        }
                    }
                } catch (e: Exception) {
                    Logger4.e(e, "getBounds($zoom)")
                }
            }
            return ZoomBounds(found.toIntArray(), bounds.toTypedArray())
        }

        /** Size in px of the file's tiles (the width of its first tile), -1 when unknown. */
        fun tileSize(): Int {
            val db = connection() ?: return -1
            try {
                db.query("tiles", arrayOf("tile_data"), null, null, null, null, null, "1").use {
                    if (!it.moveToFirst()) {
                        return -1
                    }
                    val data = it.getBlob(0) ?: return -1
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeByteArray(data, 0, data.size, options)
                    return if (options.outWidth > 0) options.outWidth else -1
                }
            } catch (e: Exception) {
                Logger4.e(e, "tileSize()")
            }
            return -1
        }

        /** Image data of the tile [x], [y] at [zoom] (as the file counts them), `null` if missing. */
        fun readTile(x: Int, y: Int, zoom: Int): ByteArray? = readBlob("tiles", "tile_data", x, y, zoom)

        /** The file has UTFGrid data (checked once). */
        val isAvailable: Boolean
            get() {
                if (gridDataState == -1) {
                    val db = connection() ?: return false
                    gridDataState = try {
                        db.query(true, "grid_data", arrayOf("zoom_level"), null, null, null, null, null, "1").use {
                            if (it.count > 0) 1 else 0
                        }
                    } catch (e: Exception) {
                        Logger4.e(e, "isAvailable")
                        0
                    }
                }
                return gridDataState == 1
            }

        /** Compressed UTFGrid of the tile [x], [y] at [zoom], `null` if missing. */
        fun loadGrid(x: Int, y: Int, zoom: Int): ByteArray? = readBlob("grids", "grid", x, y, zoom)

        /** JSON data of the grid item [key] of the tile [x], [y] at [zoom], `null` if missing. */
        fun readGrid(x: Int, y: Int, zoom: Int, key: Int): String? {
            val db = connection() ?: return null
            try {
                db.query("grid_data", arrayOf("key_json"),
                    "tile_column = ? AND tile_row = ? AND zoom_level = ? AND key_name = ?",
                    arrayOf(x.toString(), y.toString(), zoom.toString(), key.toString()),
                    null, null, null).use {
                    return if (it.moveToFirst()) it.getString(0) else null
                }
            } catch (e: Exception) {
                Logger4.e(e, "readGrid($x, $y, $zoom, $key)")
            }
            return null
        }

        /** Closes the database; the next use opens it again. */
        @Synchronized
        fun close() {
            db?.let { IoUtils.closeQuietly(it) }
            db = null
        }

        private fun readBlob(table: String, column: String, x: Int, y: Int, zoom: Int): ByteArray? {
            val db = connection() ?: return null
            try {
                db.query(table, arrayOf(column), "tile_column = ? AND tile_row = ? AND zoom_level = ?",
                    arrayOf(x.toString(), y.toString(), zoom.toString()), null, null, null).use {
                    return if (it.moveToFirst()) it.getBlob(0) else null
                }
            } catch (e: Exception) {
                Logger4.e(e, "readBlob($table, $x, $y, $zoom)")
            }
            return null
        }
    }

    /** Zooms of the file that have tiles and the area of each ([bounds] in the order of [zooms]). */
    class ZoomBounds(private val zooms: IntArray, private val bounds: Array<RectD?>) {
        fun isValid(): Boolean = zooms.isNotEmpty()

        fun zooms(): IntArray = zooms

        fun bounds(): Array<RectD?> = bounds
    }
}

/** Scale raster maps are shown at (see [MapController.scaleRasterMax]). */
private fun MapController.defaultScaleFactor(): Float = scaleRasterMax()

/** Number of tiles across the grid of [grid] at [zoom]. */
private fun MapController.maxTileIndex(zoom: Int, grid: OnlineMapProvider): Int = tileCountAt(zoom, grid.tileDivisor())

/** The grid whose tiles are counted (the map itself). */
private fun OnlineMapProvider.getRegistry(): OnlineMapProvider = this

/** Calibration of the grid at [zoom] (see [getCalibration]). */
private fun OnlineMapProvider.calibration(zoom: Int): Calibration = getCalibration(zoom)

/** Column [x] on the grid at [zoom]: the world repeats east and west. */
private fun OnlineMapProvider.index(x: Int, zoom: Int): Int =
    Math.floorMod(x, Math.max(1, MapController.maxTileIndex(zoom, this)))

/** Zoom level of the calibration (same as [Calibration.zoomLevel]). */
private fun Calibration.getZoomLevel(): Int = zoomLevel()

/** Sets where the tile is read in the map's file: column [x], row [y], [zoom] (see [TileImageRequest.setTile]). */
private fun TileImageRequest.setTileLocation(x: Int, y: Int, zoom: Int) = setTile(zoom, x, y)

/** Tile [id] of the image [data] (same as [TileContent.fromBytes]). */
private fun TileContent.Companion.create(id: Int, data: ByteArray?): TileContent = fromBytes(id, data)

