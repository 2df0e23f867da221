package o

import com.dradenia.locus.core.R
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import app.Logger4

class TileLoader(private val mapProvider: OnlineMapProvider) {

    /** Reference to main tile database.  */
    private var mainDatabase: TileDatabase2? = null
    /** Reference to secondary tile database.  */
    private var secondaryDatabase: TileDatabase2? = null

    /** Tile database failure counter. */
    private var failureCount = 0

    /** Time indicating last database cache validity check. */
    private var lastCheckCache = 0L

    /**
     * @return secondary database for used provider
     */
    private val writeDatabase: TileDatabase2
        get() {
            // check cache object or define new one
            if (secondaryDatabase == null) {
                // Opened lazily on first write access. checkDatabase only counts a null result; it
                // does not retry the open.
                secondaryDatabase = mapProvider.openTileDatabase(mapProvider.getDatabaseConfig())
            }
            checkDatabase(secondaryDatabase)
            return secondaryDatabase!!
        }


    /**
     * @return main database for used provider
     */
    val readDatabase: TileDatabase2
        get() {
            mainDatabase?.let {
                return it
            }
            // Opening a new main database first closes both databases, so writeDatabase reopens
            // the secondary one on its next use.
            closeDatabases()
            return mapProvider.openTileDatabase(mapProvider.getDatabaseConfig())
                .also { mainDatabase = it }
        }

    /**
     * @return `true` if instance of main tile database already exists
     */
    fun hasMainDatabase(): Boolean =  mainDatabase != null

    /**
     * Check / define database.
     *
     * @param db
     * current database
     */
    private fun checkDatabase(db: TileDatabase2?) {
        if (db != null) {
            return
        }

        // increase counter
        failureCount++

        // check counter value
        if ((failureCount % 1000) == 0) {
            val sb = TextResources.getString(R.string.problem_with_map_database_file_load_X,
                failureCount.toString())
            Toaster.show(sb, Toaster.Duration.LONG)
        }
    }


    /*
		TILE MANAGEMENT RELATED DATA
	 */

    /**
     * Load tile for the given request. Tiles outside of the provider geometry
     * are marked without loading.
     *
     * @param request
     * image request
     * @return cached tile object
     */
    fun loadTile(request: TileImageRequest): CachedTile {
        // The bounds check runs only when both geometry and area exist. Tiles outside are marked
        // OUT_OF_BOUNDS without touching the database.
        if (mapProvider.getGeometry(request.zoom()) != null
            && request.area() != null) {
            if (!JtsGeometryUtils.intersects(mapProvider.getGeometry(request.zoom()),
                    request.area()!!.bounds())) {
                return CachedTile().apply {
                    state = MapTileRenderer.OUT_OF_BOUNDS
                }
            }
        }

        return loadMergedTile(writeDatabase, request.layers(),
            request.tileX(), request.tileY(),
            request.zoom(), true)
    }
    /**
     * Load cached tile of a single layer.
     *
     * @param merged
     * layer selected for this tile
     * @param tileX
     * X position of tile
     * @param tileY
     * Y position of tile
     * @param zoom
     * current zoom level
     * @return cached tile object for current parameters
     */
    fun loadLayerTile(merged: MapLayerConfig, tileX: Int,
                                     tileY: Int, zoom: Int): CachedTile {
        val layers = ArrayList<MapLayerConfig>()
        layers.add(merged)
        // Single-layer load is not treated as rendered, so validity is left unchanged.
        return loadMergedTile(writeDatabase, layers, tileX, tileY, zoom, false)
    }
    /**
     * Loads stored tiles of all layers from the database and merges them.
     *
     * @param dbToUse
     * database to use
     * @param loMapLayers
     * requested layers (if `null` or empty, basic tile is selected)
     * @param tileX
     * X position of tile
     * @param tileY
     * Y position of tile
     * @param zoom
     * current zoom level
     * @param isRendered
     * indicator if this cache contains rendered tile
     * @return cached tile data
     */
    fun loadMergedTile(dbToUse: TileDatabase2, loMapLayers: List<MapLayerConfig>?,
                                             tileX: Int, tileY: Int, zoom: Int, isRendered: Boolean): CachedTile {

        // if we have valid layers container
        if (loMapLayers != null && loMapLayers.isNotEmpty()) {
            // output array
            val mbsFull = ArrayList<TileCreatorResult>()

            // base layers of the provider
            val mergeTypes = mapProvider.getBaseLayers()

            // get data for tile from all layers
            for (i in loMapLayers.indices) {
                // required base layer for this load
                val layer = loMapLayers[i]

                // call final load (definition of cache)
                val md = loadFromDatabase(dbToUse, layer.layerId(), tileX, tileY,
                    zoom, isRendered)

                // check basic conditions
                if (MapTileRenderer.isFinalState(md.state) && md.data == null)
                    // A layer that reached a final state without data ends the whole merge with
                    // that layer's tile.
                    return md

                // first layer equal to the base layer has to contain data
                if (i == 0 && !mergeTypes.isNullOrEmpty()) {
                    // collect info
                    val isBaseLayer = layer.layerId()
                    val baseRequest = mergeTypes[0].layerId()
                    val isSameId = baseRequest.equals(isBaseLayer, true)

                    // check result
                    if (isSameId && (md.data == null
                                || md.data.isEmpty())) {
                        // print warning
                        val config = LogCategory.default
                        if (config.minPriority.priority <= LogLevel.WARN.priority) {
                            // Created only so the warning carries a stack trace.
                            val e = Exception()
                            Logger4.w(e, LogFormatter.format(config, null), ("loadTile("
                                        + dbToUse + ", "
                                        + loMapLayers + ", "
                                        + tileX + ", "
                                        + tileY + ", "
                                        + zoom + ", "
                                        + isRendered + ")"
                                        + ", missing base tile, tile: " + md))

                        }
                        break
                    }
                }

                // store layer data
                mbsFull.add(TileCreatorResult(TileContent.fromData(0,
                    md.data), md.data))
            }

            // check if we have all layers
            if (mbsFull.size != loMapLayers.size) {
                // Any layer not collected gives an empty tile instead of a partial merge.
                return CachedTile()
            }

            // merge layers
            val mEntry = TileMerger.mergeTiles(0, mbsFull, loMapLayers.size,
                mapProvider.getTileSize(), mapProvider.getTileSize())
            // If merging gives no result, the tile has neither data nor bitmap.
            val data = mEntry?.data()
            val bitmap = mEntry?.content()?.bitmap()
            return CachedTile(data, bitmap)
        } else {
            // no tile layer ID defined
            return loadFromDatabase(dbToUse, null, tileX, tileY, zoom, isRendered)
        }
    }

    /**
     * Final loading method for loading tile based on it's index and zoom level.
     *
     * @param dbToUse
     * database to use
     * @param layerId
     * of tiles (if null, basic tile is selected)
     * @param tileX
     * X position of tile
     * @param tileY
     * Y position of tile
     * @param zoom
     * current zoom level
     * @param isRendered
     * indicator if this cache contains rendered tile
     * @return cached tile data
     */
    private fun loadFromDatabase(dbToUse: TileDatabase2, layerId: String?, tileX: Int,
                        tileY: Int, zoom: Int, isRendered: Boolean): CachedTile {
        // prepare basic cached tile
        val md = CachedTile()

        // set validity before loading of rendered tile
        if (isRendered) {
            // The cache validity applies while the database decides whether the stored tile is
            // still valid. The returned tile then carries the default validity.
            md.setValidity(mapProvider.getConfig().getCacheValidity())
        }
        // Zoom is stored inverted as 25 - zoom, so zoom 17 is kept as 8. This must match the value
        // used in writeToDatabase.
        dbToUse.loadTile(md, layerId, tileX, tileY, 25 - zoom)

        mapProvider.getTileProcessor().afterLoad(md)

        // set default validity after loading of rendered tile
        if (isRendered) {
            md.setValidity(mapProvider.getConfig().getDefaultValidity())
        }
        return md
    }

    /**
     * Store tiles to the secondary database and merge them into one result.
     *
     * @param dbRequest
     * reference to database request
     * @param subtileCached
     * results to merge
     * @param tiles
     * images to store
     * @return merged result
     */
     fun storeAndMerge(dbRequest: TileImageRequest,
                                             subtileCached: List<TileCreatorResult>, tiles: List<CachedImage>): TileCreatorResult? {

        return storeAndMergeTiles(writeDatabase, dbRequest,
            subtileCached, tiles, false)
    }

    /**
     * Store tiles to the given database and merge them into one result.
     *
     * @param dbToUse
     * database for storing
     * @param dbRequest
     * reference to database request
     * @param subtileCached
     * results to merge
     * @param tiles
     * images to store
     * @param isRendered
     * indicator if this cache contains rendered tile
     * @return merged result
     */
    fun storeAndMergeTiles(dbToUse: TileDatabase2?,
                                                    dbRequest: TileImageRequest, subtileCached: List<TileCreatorResult>,
                                                    tiles: List<CachedImage>, isRendered: Boolean): TileCreatorResult? {
        // merge only, without storing
        if (!mapProvider.usesTileDatabase()) {
            // Without a tile database, tiles are merged but never written.
            return TileMerger.mergeTiles(dbRequest.mergeType(), subtileCached, tiles.size,
                dbRequest.width(), dbRequest.height())
        }

        // first check if we have to save rendered tile to DB
        for (ce in tiles) {
            // check if cache can be stored to DB
            if (!ce.canBeStored()) {
                // Skipped images still count in tiles.size for the merge below.
                continue
            }

            // prepare data for writing operation
            writeToDatabase(dbToUse, ce.layer()!!.layerId(),
                dbRequest.tileX(), dbRequest.tileY(),
                dbRequest.zoom(),
                ce.data()!!, isRendered)
        }

        // merge everything to one final tile
        return TileMerger.mergeTiles(dbRequest.mergeType(), subtileCached, tiles.size,
            dbRequest.width(), dbRequest.height())
    }

    /**
     * Store given tile to the secondary database.
     *
     * @param request
     * image request to store tile for
     * @param data
     * tile content
     * @return `true` if data have been stored or storing was skipped
     */
    fun storeTile(request: TileImageRequest, data: ByteArray): Boolean {
        return storeTileTo(writeDatabase, request, data, false)
    }

    /**
     * Store given tile to existing database.
     *
     * @param dbToUse
     * database for storing
     * @param imageRequest
     * image request
     * @param data
     * tile content
     * @param isRendered
     * indicator if this cache contains rendered tile
     * @return `true` if data have been stored or storing was skipped
     */
    fun storeTileTo(dbToUse: TileDatabase2?,
                                                  imageRequest: TileImageRequest, data: ByteArray,
                                                  isRendered: Boolean): Boolean {
        // Cache cleanup applies only to non-rendered tiles when the cache size is limited.
        if (!isRendered && mapProvider.getConfig().isCacheLimited()) {
            // The first call only starts the timer, so the first cleanup happens at least
            // CACHE_TIMEOUT later.
            if (lastCheckCache == 0L) {
                lastCheckCache = System.currentTimeMillis()
            }

            // periodically clean the cache
            if (lastCheckCache + CACHE_TIMEOUT < System.currentTimeMillis()) {
                lastCheckCache = System.currentTimeMillis()

                // clean cache
                dbToUse!!.cleanCache(mapProvider
                    .getConfig().getCacheMaxSize())
            }
        }
        if (!mapProvider.usesTileDatabase()) {
            return true
        }
        // store data
        return writeToDatabase(dbToUse, null,
            imageRequest.tileX(), imageRequest.tileY(),
            imageRequest.zoom(), data, isRendered)
    }

    /**
     * Store given tile to existing database.
     *
     * @param dbToUse
     * database for storing
     * @param layerId
     * base ID for map layer
     * @param tileX
     * X position of tile
     * @param tileY
     * Y position of tile
     * @param zoom
     * current zoom level
     * @param data
     * tile content
     * @param isRendered
     * indicator if this cache contains rendered tile
     * @return `true` if data have been stored or storing was skipped
     */
    private fun writeToDatabase(dbToUse: TileDatabase2?,
                                                   layerId: String?, tileX: Int, tileY: Int, zoom: Int,
                                                   data: ByteArray, isRendered: Boolean): Boolean {
        // skip storing if cache validity is not set
        if (!isRendered) {
            // A non-rendered tile with validity 0 or less is not stored, yet still reported as
            // success.
            if (mapProvider.getConfig().getCacheValidity() <= 0) {
                return true
            }
        }

        // prepare data for storing
        val compressedData = mapProvider.getTileProcessor().beforeStore(data)

        // store data
        return dbToUse!!.storeTile(layerId, tileX, tileY,
            25 - zoom, compressedData)
    }

    fun closeDatabases() {
        // clear secondary database
        secondaryDatabase?.let {
            MapFactory.closeDatabase(it as MapDatabase)
        }
        // Reset to null so the getters open fresh databases on next use.
        secondaryDatabase = null

        // clear main database
        mainDatabase?.let {
            MapFactory.closeDatabase(it as MapDatabase)
        }
        mainDatabase = null
    }

    companion object {
        /**
         * 5 minutes, or 300,000 ms, between cache cleanups.
         */
        private val CACHE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);
    }
}
