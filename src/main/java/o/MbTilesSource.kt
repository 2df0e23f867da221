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

/**
 * Wrapper for MBTiles map, that allows to read metadata and tiles content.
 * @param f file with raw MBTiles database
 */
class MbTilesSource(f: File) : MapFile2(100405, f) {

    val metadata = Hashtable<String, String>()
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
            val factor = metadata["scaleFactor"]?.takeIf { it.isNotBlank() }?.let {
                NumberParser.parseFloat(it)
            } ?: 1f
            return MapController.defaultScaleFactor() * factor
        }

    override val attribution: CharSequence
        get() = metadata["attribution"] ?: super.attribution

    @Throws(InitializingProblemException::class)
    override fun writeData(output: MutableList<MapFile2.Level>, w: ByteArrayWriter) {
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
                output.add(MapFile2.Level.create(calibration, GeometryUtils.toGeometry(bounds[i]!!)))
            }

            // The level count goes first; readData() reads it back in the same order.
            w.write(output.size)
            for (o in output) {
                o.write(w)
            }

        } finally {
            close()
        }
    }

    override fun readData(input: MutableList<MapFile2.Level>, r: RandomAccessReader) {
        try {
            loadMetadata()
            applyScale()
            val length = r.readInt()
            for (n in 0 until length) {
                val level = MapFile2.Level.read(r)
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
        metadata.clear()
        metadata.putAll(database.metadataMap())

        //determine format
        val format = metadata["format"] ?: ""
        // Only "pbf" selects vector content. A missing or other format falls back to raster.
        contentType = if (IS_VALID_ATTR.isValid(format) && (format == "pbf"))
            TileContent.Format.VECTOR else
            TileContent.Format.RASTER

        // is name present?
        val name = metadata["name"]?.takeIf { it.isNotBlank() }
        if (name != null) {
            setName(name)
        }

        // is center present?
        val center = metadata["center"]?.takeIf { it.isNotBlank() }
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

    override fun createRequest(layer: MapLayer, calibration: Calibration, x: Int, y: Int, zoom: Int): ImageRequest2 {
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
    override fun loadRequest(level: ImageRequest2): TileContent {
        try {
            val data = database.readTile(level.x, level.y, level.zoom)
            when (contentType) {
                TileContent.Format.RASTER -> return TileContent.create(level.calibration, data)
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
                        return TileContent.create(level.calibration)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "loadRequest($level)")
        }
        return TileContent.create(level.calibration)
    }

    override fun close() {
        super.close()
        if (cachedDatabase != null) {
            cachedDatabase!!.close()
        }
        // Cleared so the next access to database opens a fresh connection.
        cachedDatabase = null
    }

    fun zoomToLevel(i: Int) = i - 8

}
