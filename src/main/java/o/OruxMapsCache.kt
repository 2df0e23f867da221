package o

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import app.Logger4

/**
 * Map cache implementation for "Orux maps" database
 * format.
 */
internal class OruxMapsCache(
    directoryMaps: File
) : MapFileBase(100901, directoryMaps) {

    /**
     * Icon resource that should be used as vector icon
     * for current map.
     */
    override fun iconResId(): Int
        = R.drawable.ic_custom_map_orux

    /**
     * Flag if current implementation is writable.
     */
    override val isWritable: Boolean
        get() = false

    /**
     * Default scale for this map.
     */
    override val defaultScale: Float = MapController.defaultScale()

    /**
     * Load data for current map.
     *
     * @param listCal output list of found calibrations.
     */
    @Throws(InitializingProblemException::class)
    override fun writeLevels(
        listCal: MutableList<MapFileBase.CalibrationEntry>, arrIb: ByteArrayWriter
    ) {
        // define XML config file
        val fileXml = configFile()
        // A missing config is not an error; listCal is left unchanged.
        if (!fileXml.exists()) {
            LogHelper.logDebug("config file:$fileXml, not exist, problem!")
            return
        }

        // read calibration from XML
        try {
            read(fileXml, listCal)
        } catch (e: Exception) {
            LogHelper.log(e, "initializeMapNew($arrIb), problem with parsing XML file")
            throw InitializingProblemException("Problem with loading of " + fileXml.name + " file")
        }

        if (listCal.isEmpty()) {
            LogHelper.logDebug("maps not loaded, problem!")
            // Returning here leaves dbFile unassigned, so no database can be opened later.
            return
        }

        // define DB file
        val pathXml = fileXml.parentFile.absolutePath
        // OruxMapsImages.db is preferred; <mapName>.sqlite is the fallback.
        this.dbFile = File(pathXml, "OruxMapsImages.db")
        if (!this.dbFile.exists()) {
            this.dbFile = File(pathXml, this.mapName + ".sqlite")
        }
        if (!this.dbFile.exists()) {
            LogHelper.logDebug("DB file:" + this.dbFile + ", not exist, problem!")
            throw InitializingProblemException("Missing database file or version older then 3.0")
        }
    }

    /**
     * Start reading data of specified file and import
     * calibrations to loaded list.
     *
     * @param fileXml file with XML data {@link #configFile()}
     * @param listCal list for loaded calibrations.
     */
    private fun read(
        fileXml: File,
        listCal: MutableList<MapFileBase.CalibrationEntry>
    ) {
        Node(fileXml, false).read(object : Node.NodeListener {

            // layering variables
            lateinit var calibration: Calibration
            private var layerStarted = false
            private var layerLevel = -1

            // calibration points
            private val points = HashMap<String, CalibrationPoint>()

            override fun onStartElement(cNode: Node, elementName: String): Boolean {
                if (elementName.startsWith("MapCalibration", true)) {
                    val strLayers = cNode.getValue("layers")
                    val isLayerBase = NumberParser.parseBoolean(strLayers)
                    // A calibration is only created for elements whose "layers" value parses as
                    // false.
                    if (!isLayerBase) {
                        calibration = Calibration()
                        calibration.active = true
                        layerStarted = true
                        layerLevel = NumberParser.parseInt(cNode.getValue("layerLevel"))
                    }
                    // Points are collected per MapCalibration element and never carried into the
                    // next one.
                    points.clear()
                } else if (elementName.startsWith("MapName", true)) {
                    // name of the layer, or of the whole map when no layer was started
                    if (layerStarted) {
                        calibration.name = cNode.value()
                    } else {
                        // This name is used as the fallback database file name in loadMaps.
                        mapName = cNode.value()
                    }
                } else if (elementName.startsWith("MapChunks", true)) {
                    calibration.chunksX = NumberParser.parseInt(cNode.getValue("xMax"))
                    calibration.chunksY = NumberParser.parseInt(cNode.getValue("yMax"))
                    calibration.imageWidth =
                            NumberParser.parseDouble(cNode.getValue("img_width"))
                    calibration.imageHeight =
                            NumberParser.parseDouble(cNode.getValue("img_height"))
                    val datum = cNode.getValue("datum")
                    val projection = cNode.getValue("projection")
                    val projName = ProjectionStrings.getProjection(projection, datum)
                    calibration.setProjection(projName)
                } else if (elementName.startsWith("MapDimensions", true)) {
                    calibration.setWidth(NumberParser.parseLong(cNode.getValue("width")))
                    calibration.setHeight(
                        NumberParser.parseLong(
                            cNode.getValue("height")
                        )
                    )
                } else if (elementName.startsWith("MapBounds", true)) {
                    // bounds are not used
                } else if (elementName.startsWith("CalibrationPoint", true)) {
                    val strCorner = cNode.getValue("corner")
                    // A missing corner is stored under the empty key; a repeated corner replaces
                    // the earlier point.
                    val corner = strCorner ?: ""
                    val lon = NumberParser.parseDouble(cNode.getValue("lon"))
                    val lat = NumberParser.parseDouble(cNode.getValue("lat"))
                    // Pixel coordinates stay 0 here and are filled in from the image size when the
                    // element ends.
                    points[corner] = CalibrationPoint(0.0, 0.0, lon, lat)
                }
                return true
            }

            override fun onEndElement(cNode: Node, elementName: String): Boolean {
                if (elementName.startsWith("MapCalibration", true)) {
                    // finish current calibration
                    if (layerLevel >= 0) {
                        // Each put replaces the value of a key already in the map, so the HashMap
                        // is not structurally changed and iterating its keys stays valid.
                        for (corner in points.keys) {
                            val cp = points[corner]!!
                            // Pixel positions come from the whole image's size (MapDimensions). For a
                            // 1024 x 768 image: tl -> (0, 0), tr -> (1024, 0), bl -> (0, 768), br ->
                            // (1024, 768).
                            if (corner.startsWith("tl", true)) {
                                points[corner] = CalibrationPoint(
                                    0.0, 0.0, cp.lon, cp.lat
                                )
                            } else if (corner.startsWith("br", true)) {
                                points[corner] = CalibrationPoint(
                                    calibration.xMax.toDouble(),
                                    calibration.yMax.toDouble(),
                                    cp.lon,
                                    cp.lat
                                )
                            } else if (corner.startsWith("tr", true)) {
                                points[corner] = CalibrationPoint(
                                    calibration.xMax.toDouble(),
                                    0.0, cp.lon, cp.lat
                                )
                            } else if (corner.startsWith("bl", true)) {
                                points[corner] = CalibrationPoint(
                                    0.0,
                                    calibration.yMax.toDouble(),
                                    cp.lon,
                                    cp.lat
                                )
                            } else {
                                // Corners without a known prefix, including the empty key from a
                                // missing attribute, are never passed to setPoint.
                                continue
                            }
                            // set calibration point also to calibration object
                            calibration.setPoint(points[corner]!!)
                        }
                        calibration.layerLevel = layerLevel
                        if (calibration.isValid) {
                            val calibrationEntry = MapFileBase.CalibrationEntry.create(calibration)
                            listCal.add(calibrationEntry)
                        } else {
                            // One invalid layer aborts the whole parse; loadMaps catches this and
                            // rethrows it as a loading problem for the XML file.
                            throw InitializingProblemException("Invalid calibration parameters")
                        }
                    } else {
                        LogHelper.logDebug("parseCalibrationFile(), invalid parameters:" +
                                calibration + ", " + layerLevel)
                    }

                    // create new calibration object
                    calibration = Calibration()
                    layerLevel = -1
                }
                return true
            }

            override fun onFinish(isOk: Boolean) {
                // nothing to do here
            }
        }).read()
    }

    /**
     * Get tile content from database.
     *
     * @param request parameters of tile.
     */
    override fun loadTile(request: TileImageRequest): TileContent {
        // Any failure while loading becomes an empty tile, so exceptions never reach the caller.
        return try {
            // load data from DB
            // the file counts zooms 8 below the map's (see layerLevel)
            val data = loadTile(request.x, request.y, request.z - 8)

            // create tile from received data
            TileContent.create(request.tileId, data)
        } catch (e: Exception) {
            // write error log
            LogHelper.logDebug(
                "directDownload($request), e: $e")

            // return empty tile
            TileContent.createEmpty(request.tileId)
        }
    }

    /**
     * Nothing is written because isWritable is false.
     */
    override fun readLevels(
        listCal: MutableList<MapFileBase.CalibrationEntry>,
        arrIb: RandomAccessReader
    ) {
        // do nothing here
    }

    override fun read() {
        // The database is closed after reading; the next getDatabase call reopens it.
        super.read()

        // close database
        closeDatabase()
    }

    /**
     * Get initialized instance of database object.
     *
     * @return database object or null.
     */
    private fun getDatabase(): SQLiteDatabase? {
        // Lazily opened once; the second null check inside the lock keeps two threads that both
        // saw null from opening the file twice.
        if (database == null) {
            synchronized(lock) {
                if (database == null) {
                    openDatabase()
                }
            }
        }
        return database
    }

    /**
     * Create sqlite database object for given file.
     */
    private fun openDatabase() {
        try {
            database = SQLiteDatabase.openDatabase(
                dbFile.absolutePath, null,
                SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS, DbErrorHandler()
            )
        } catch (e: Exception) {
            database = null
            LogHelper.log(e, "open(), dbFile:$dbFile")

            // continue only on the "readonly database" error
            val message = e.message
            // Only the "readonly database" failure falls through to the read-write retry below;
            // any other error leaves database null, so loadTile returns null for every tile until
            // another open is attempted.
            if (message == null || !message.contains(
                    "attempt to write a readonly database"
                )) {
                return
            }
        }

        // if database still does not exists, try to open it with read-write access
        if (database == null) {
            try {
                database = SQLiteDatabase.openDatabase(
                    dbFile.absolutePath, null,
                    SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.NO_LOCALIZED_COLLATORS, DbErrorHandler()
                )
            } catch (e: Exception) {
                LogHelper.log(e, "open(), dbFile:$dbFile")
            }
        }
    }

    /**
     * Close database.
     */
    private fun closeDatabase() {
        // Uses the same lock as the open, so a close cannot interleave with an open.
        synchronized(lock) {
            if (database != null) {
                CloseQuietly.close(database!!)
            }
            // Cleared even if close fails, so the next access always opens a new connection.
            database = null
        }
    }

    /**
     * Load data for specified tile from database.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     * @param z zoom level.
     * @return required raw data or null.
     */
    private fun loadTile(x: Int, y: Int, z: Int): ByteArray? {
        val db = getDatabase()
        // A connection that has already been closed is treated the same as a missing one.
        if (db == null || !db.isOpen) {
            return null
        }

        var c: Cursor? = null
        try {
            // load data
            c = db.query(
                "tiles", COLUMNS, tileSelection(x, y, z), null, null, null, null, null
            )
            // No matching row means the tile is absent.
            if (!c!!.moveToFirst()) {
                return null
            }

            // get single column
            return c.getBlob(0)
        } catch (e: Exception) {
            LogHelper.log(e, "loadTile($x, $y, $z)")
            return null

        } finally {
            if (c != null) {
                CloseQuietly.close(c)
            }
        }
    }

    /**
     * Get selection command for specified tile.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     * @param z zoom level.
     * @return selection string for database.
     */
    private fun tileSelection(x: Int, y: Int, z: Int): String {
        // Values are compared as quoted text, e.g. x=3, y=5, z=10 gives "x=='3' AND y=='5' AND
        // z=='10'".
        return "x=='" + x + "'" +
                " AND y=='" + y + "'" +
                " AND z=='" + z + "'"
    }

    /** XML file that describes the map's layers (the map's own file, *.otrk2.xml). */
    private fun configFile(): File = file

    // name of the map
    private var mapName: String = ""

    // file with database inside selected map directory
    private lateinit var dbFile: File

    // object that provides access to database
    private var database: SQLiteDatabase? = null
    private val lock = Any()

    // log lines of the map (debug notes and problems)
    private object LogHelper {
        fun logDebug(msg: String) = Logger4.d(msg)

        fun log(e: Throwable, msg: String) = Logger4.e(e, msg)
    }

    companion object {

        // columns to use for SQL query
        private val COLUMNS = arrayOf("image")
    }
}

/* Calibration and tile members under the names this map reads them. */

/** Number of tiles across (same as [Calibration.xCount]). */
private var Calibration.chunksX: Int
    get() = xCount
    set(value) {
        xCount = value
    }

/** Number of tiles down (same as [Calibration.yCount]). */
private var Calibration.chunksY: Int
    get() = yCount
    set(value) {
        yCount = value
    }

/** Width of the map's image tiles in px (same as [Calibration.xStepValue]). */
private var Calibration.imageWidth: Double
    get() = xStepValue.toDouble()
    set(value) {
        xStepValue = value.toFloat()
    }

/** Height of the map's image tiles in px (same as [Calibration.yStepValue]). */
private var Calibration.imageHeight: Double
    get() = yStepValue.toDouble()
    set(value) {
        yStepValue = value.toFloat()
    }

/** The layer is in use: its tiles are checked against its range (same as [Calibration.checkBounds]). */
private var Calibration.active: Boolean
    get() = checkBounds
    set(value) = setHasData(value)

/** Zoom level of the layer as the file counts it (the world in one tile at 0): 8 below [Calibration.zoomLevel]. */
private var Calibration.layerLevel: Int
    get() = bestIndex - 8
    set(value) {
        bestIndex = value + 8
    }

/**
 * Proj.4 definition of the map's coordinate system (same as [Calibration.proj4]); the calibration
 * points (longitude/latitude) are projected to it when the image is fitted.
 */
private fun Calibration.setProjection(projection: String) {
    proj4 = projection
    usesProjection = true
}

/** Width of the whole map image in px (same as [Calibration.xMax]). */
private fun Calibration.setWidth(width: Long) {
    xMax = width
}

/** Height of the whole map image in px (same as [Calibration.yMax]). */
private fun Calibration.setHeight(height: Long) {
    yMax = height
}

/** Adds the calibration point [point] (same as [Calibration.addPoint]). */
private fun Calibration.setPoint(point: CalibrationPoint) = addPoint(point)

/** The calibration's points fit and its tile sizes are known (see [Calibration.confirmLoad]). */
private val Calibration.isValid: Boolean
    get() = confirmLoad() && isReady()

/** Tile [id] of the image [data] (same as [TileContent.fromBytes]). */
private fun TileContent.Companion.create(id: Int, data: ByteArray?): TileContent = fromBytes(id, data)
