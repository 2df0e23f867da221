package o

import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import app.Logger4
import org.greenrobot.eventbus.EventBus
import o.MapFileBase.ZoomLevel as Entry

/**
 * Class that represents local offline map sources (layered SQLite maps).
 *
 * @param file map file
 */
class OfflineMapSource constructor(file: File) : MapFileBase(100206, file) {

    companion object {
        /**
         * Map type used as fallback for offline maps.
         */
        private const val TYPE_MAP_ID = 6
    }

    /**
     * Indicates if the database is accessible, used when opening it and writing into it.
     */
    private var dbAccessible: Boolean = false

    /**
     * Reader of map database.
     */
    private var database: MapDatabase? = null

    /**
     * Key information used for decrypting tiles.
     */
    private var keyInfo: ItemInfo.KeyInfo? = null

    // true if tiles are encrypted or map type uses its own tile handler
    private var customTileHandler: Boolean = false
    // true if renderer of map type is not supported and default one has to be used
    private var useDefaultRenderer = false

    /**
     * parsed title of map
     */
    private var displayName: CharSequence = ""

    /**
     * layers key
     */
    private var layersKey: String = ""

    /**
     * Map layers
     */
    val layers = ArrayList<MapLayerConfig>()

    /** Other-name member: [layers]. */
    val layerConfigs: List<MapLayerConfig>
        get() = layers

    /** Layers the theme's styles apply to (same as [layers]). */
    fun styleLayers(): List<MapLayerConfig> = layers

    /**
     * List of all layers that should be visible on final map.
     */
    private val visibleLayers = ArrayList<MapLayerConfig>()

    /**
     * Thread lock for manipulating with [database] object.
     */
    private val lock = Any()

    // get scale multiplier
    override var scaleFactor: Float = 1f
        get() {
            // The stored scale is multiplied by the creator's multiplier on every read, so a
            // multiplier of 2 and a stored 1.5 give 3.
            return getMapCreator().getScaleMultiplier() * field
        }
        private set

    val mapTypeId: Int = com.dradenia.locus.core.R.drawable.ic_custom_map_sql

    override fun iconResId(): Int = mapTypeId

    val isLayered: Boolean = true

    @Throws(InitializingProblemException::class)
    override fun writeLevels(list: MutableList<Entry>, out: ByteArrayWriter) {
        // Both saveState and loadState close the database in finally, so no handle stays open
        // after a state pass and the next getDatabase call reopens it.
        try {
            // load information about key required for data read
            loadKeyInfo()

            // get database
            val db = getDatabase()
            if (!db.open(dbAccessible)) {
                throw InitializingProblemException(
                        "Map file is not usable (connection to DB cannot be initialized)")
            }

            // save layers key and map type
            layersKey = db.getLayersKey() ?: ""
            val type = db.getMapType()
            applyMapType(type)

            // get all available zoom levels
            val levels = db.getZoomLevels()
            if (levels.isEmpty()) {
                throw InitializingProblemException("Cannot obtain zoom levels")
            }

            // check if we were able get complete data description
            val levelInfo = db.analyzeLevels(getMapCreator(), levels)
            // An incomplete level description ends the save without writing anything to out, and
            // the database is still closed.
            if (!levelInfo.isValid()) {
                return
            }
            val levels2 = levelInfo.getLevels()
            val bounds: Array<BoundsHolder> = levelInfo.getBounds() ?: arrayOf()

            // store center of map
            val center = db.getCenter()
            // An invalid stored center falls back to the center of the first bounds.
            setCenter(center.takeIf { GeoMath.isValid(it) }
                    ?: TrackPoint(bounds[0].centerY(), bounds[0].centerX()))

            // store preview image
            val bitmap = db.getPreview()
            if (bitmap != null) {
                val bytes = BitmapConverter.toBytes(bitmap)
                FileUtils2.writeBytes(bytes!!, getPreviewFile())
            }

            // update database when it is accessible
            if (dbAccessible) {
                // Levels are written back only when the database is writable.
                db.saveLevels(levels2, type, getCenter())
            }

            // map entries into structure list
            for (i in levels2.indices) {
                // Converts each level in place as 25 minus the level, so a stored 7 becomes 18,
                // and the descriptor below is looked up with the converted value.
                levels2[i] = 25 - levels2[i]

                val descriptor = getMapCreator().getDescriptor(levels2[i])
                list.add(Entry.create(
                        descriptor,
                        BoundsConverter.toGeometry(bounds[i]!!)))
            }

            // serialize
            out.writeInt(getMapCreator().getTypeId())
            // The write order here is type id, entry count, entries, center, layers key, and
            // loadState must read in exactly this order.
            out.writeInt(list.size)

            for (entry in list) {
                entry.writeTo(out)
            }

            out.writeStorable(getCenter())
            out.writeString(layersKey)

        } finally {
            // close database
            closeDatabase()
        }
    }

    override fun readLevels(list: MutableList<Entry>, input: RandomAccessReader) {
        try {
            // load information about key required for data read
            loadKeyInfo()

            // map type, applied once the layers key is read (the map's layers are read with it)
            val type = input.readInt()

            // store all zoom levels
            val count = input.readInt()
            for (i in 0 until count) {
                list.add(Entry.fromInput(input))
            }

            setCenter(input.readStorable(TrackPoint::class.java))
            layersKey = input.readString()
            applyMapType(type)

        } finally {
            // close database
            closeDatabase()
        }
    }

    override fun close() {
        super.close()

        // close database
        closeDatabase()
    }

    override fun remove(): Boolean {
        // delete journal file as well
        val absolutePath = file.absolutePath
        // SQLite keeps its journal beside the file as "<path>-journal". It is removed together
        // with the map.
        FileUtils2.delete(File("$absolutePath-journal"))

        // continue with default deletion
        return super.remove()
    }

    override fun createRequest(
            layer: MapLayer,
            descriptor: MapDescriptor,
            x: Int,
            y: Int,
            z: Int): TileRequest {
        // at first fill parents values
        val request = super.createRequest(layer, descriptor, x, y, z)

        val zoom = descriptor.zoom
        // Only x is converted by the creator, and y is passed through unchanged.
        request.setTile(
                getMapCreator().convertX(x, zoom),
                y, zoom
        )

        return request
    }

    override fun loadTile(request: TileRequest): TileContent {
        return try {
            val tile = readTile(request)
            if (tile.result != null) {
                TileContent.create(request.tileId, tile.result, true)
            } else {
                TileContent.fromBytes(request.tileId, tile.bytes)
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            // Logs only when the configured minimum level admits warnings. A failure always yields
            // a failed tile rather than an exception.
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "directDownload($request)")
            }
            TileContent.withErrorBitmap(request.tileId)
        }
    }

    override fun isAvailable(): Boolean {
        // Maps that need their own tile handler are not reported as available.
        return super.isAvailable() && !customTileHandler
    }

    /**
     * Read tile data for given request.
     *
     * @param request source request for rendering
     * @return loaded tile for given definition
     */
    private fun readTile(request: TileRequest): CachedTile {
        // check status of keys
        if (itemInfo?.getKeyInfo() != null && keyInfo == null) {
            // The item requires a key that has not been obtained yet, so an empty result is
            // returned instead of reading data that cannot be decoded.
            return CachedTile().apply {
                bytes = null
                result = MapTileRenderer.getEmptyTile()
            }
        }

        // default renderer has to be used
        if (useDefaultRenderer) {
            // A null result signals that the default renderer handles the tile.
            return CachedTile().apply {
                bytes = null
                result = null
            }
        }

        // load tile
        val tile = synchronized(lock) {
            getMapCreator().readTile(
                    getDatabase(),
                    visibleLayers.filter { it.isEnabled() },
                    request.x,
                    request.y,
                    request.z,
                    false
            )
        }

        // no data loaded, return result as is
        if (tile.bytes == null) {
            return tile
        }

        if (StringUtils.isNotEmpty(keyInfo?.getKey())) {
            val bs = tile.bytes
            val key = keyInfo!!
            tile.bytes = AesCrypto.decrypt(
                    bs,
                    key.getKey().toByteArray(),
                    AesCrypto.CipherMode.CBC,
                    AesCrypto.Padding.NoPadding,
                    false)

            // decryption failed
            if (tile.bytes == null) {
                // If decryption yields nothing, an empty result is set so loadTile builds the tile
                // from the result instead of from null bytes.
                tile.result = MapTileRenderer.getEmptyTile()
            }
        }

        return tile
    }

    /**
     * Get the title of this map.
     * @return map's name or default title if name is not available
     */
    override fun getDisplayName(): CharSequence {
        return if (StringUtils.isNotEmpty(displayName)) displayName else super.getDisplayName()
    }

    /**
     * Load key information from manager for later use.
     */
    private fun loadKeyInfo() {
        // reset content
        useDefaultRenderer = false

        // analyze info
        val info = itemInfo?.getKeyInfo()

        // check if key is available
        if (info != null) {
            val currentKey = itemInfo!!.getKeyInfo()!!
            // A restricted key makes the database read-only before the key is requested.
            if (currentKey.isRestricted()) {
                dbAccessible = false
            }

            // request key info
            val itemInfo = itemInfo!!
            val fileItem = file
            val keyOwner = ItemInfo.KeyOwner.USER
            val initializing = MapManager.getState() == MapManager.InitState.INITIALIZING
            // Once the callback runs, keyInfo is replaced and database access is recomputed from
            // the new key.
            itemInfo.requestKey(fileItem, keyOwner, initializing, object : ItemInfo.KeyCallback {
                override fun onResult(success: Boolean) {
                    val newKeyInfo = this@OfflineMapSource.itemInfo!!.getKeyInfo()!!
                    keyInfo = newKeyInfo

                    checkDbAccess()
                }
            })
        } else {
            // no key, check database access directly
            checkDbAccess()
        }
    }

    private fun checkDbAccess() {
        dbAccessible = when {
            // A restricted key forces read-only access, whatever the file permits.
            keyInfo?.isRestricted() == true -> false
            else -> file.canWrite()
        }
    }

    /**
     * Applies specified map type and initializes basic important constants and definitions.
     *
     * @param mapType type of map to set
     */
    private fun applyMapType(mapType: Int) {
        val defaultType = TYPE_MAP_ID
        val tileSize = getDatabase().getTileSize()

        // A tile size that is a multiple of 256 other than 256 gets the generic creator, but only
        // for an unset or fallback map type. For example, 512 gives a scale of 2.0.
        if ((mapType <= 0 || mapType == defaultType) && tileSize != 256 && tileSize % 256 == 0) {
            // tile size is a multiple of 256, use generic map type with scale
            setMapCreator(
                    BlankMapProvider(1))
            getMapCreator().setScale(tileSize.toFloat() / 256f)
        } else {
            // check if source defined map type exists
            val creator = MapProviderRegistry.getProvider(mapType)
            setMapCreator(
                    creator ?: getMapCreator())
            // A creator that expects layers cannot work with a database lacking layer support, so
            // the fallback type replaces it.
            if (getMapCreator().hasLayers() && !getDatabase().supportsLayers()) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logConfig, null), "setOnlineMapType($mapType), map no longer " +
                            "exists, cannot be initialized or 'layers' system do not match")
                }

                setMapCreator(MapProviderRegistry.getProvider(defaultType)!!)
            }

            // if default map renderer should be used, display warning for this
            if (useDefaultRenderer) {
                val rendererId = getMapCreator().getRendererInfo().getIds()[0]

                // notify about default renderer usage
                EventBus.getDefault().post(ActionEvents.RendererWarning(rendererId))
            }
        }

        // load map name
        val s = getDatabase().getName()
        displayName = s ?: ""

        // initialize content
        initialize()
    }

    /**
     * Initialize and check all required values.
     */
    private fun initialize() {
        super.prepare()

        // store default renderer
        useDefaultRenderer = false
        // The default renderer is used only when a custom renderer is declared and not supported.
        if (getMapCreator().getRendererInfo().isCustom()) {
            useDefaultRenderer = !RendererSupport.isSupported(getMapCreator().getRendererInfo())
        }

        // initialize map layers
        layers.clear()
        // Layers from the creator take precedence, and the database layers key is used only when
        // the creator has none.
        if (getMapCreator().hasLayers()) {
            val list = getMapCreator().layerConfigs()
            if (list != null) {
                list.forEach { it.buildPrefKey(getMapCreator()) }
                layers.addAll(list)
            }
        } else if (!StringUtils.isBlank(layersKey)) {
            val list1 = getDatabase().getLayers(layersKey)
            list1?.forEach { it.buildPrefKey(layersKey) }
            layers.addAll(list1 ?: ArrayList<MapLayerConfig>())
        }
        // Visible layers are rebuilt from layers on every initialization, and readTile uses only
        // those of them switched on now (isEnabled, set by the layer dialog).
        visibleLayers.clear()
        if (layers.size > 0) {
            for (v in layers) {
                if (v.isVisible()) {
                    visibleLayers.add(v)
                }
            }
        }

        // store scale factor
        val s = getDatabase().getMetadata("scaleFactor")
        // A missing or blank "scaleFactor" metadata value leaves the base scale at 1.
        scaleFactor = if (s != null && !StringUtils.isBlank(s)) {
            IntParser.parseFloat(s)
        } else {
            1f
        }

        // check if tile handler can be used
        val receiver = keyInfo
        customTileHandler = StringUtils.isNotEmpty(receiver?.getKey())
                || getMapCreator().getTileHandler() != TileHandler.getDefault()
    }

    /**
     * Setup internal map's mapId.
     *
     * @param mapId id to use
     * @return is operation was success
     */
    fun setMapId(mapId: Int): Boolean {
        return try {
            ensureInitialized()
            // Writing happens only when the database is writable, yet the call still reports
            // success otherwise. Any exception is logged and gives false.
            if (dbAccessible) {
                getDatabase().writeMapId(mapId)
            }
            true
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "setMapId($mapId)")
            }
            false
        }

    }

    /** Map type of this map: the online map its tiles are of ([mapProvider]). */
    private fun getMapCreator(): MapProvider = mapProvider

    private fun setMapCreator(creator: MapProvider) {
        mapProvider = creator
    }

    /** The map's zoom levels are loaded (loads them when not yet). */
    private fun ensureInitialized() {
        if (!isLoaded) {
            load()
        }
    }

    /**
     * Load database from the source file.
     *
     * @return loaded database
     */
    private fun getDatabase(): MapDatabase {
        // The check under the lock ensures racing threads create only one MapDatabase. It
        // opens with the dbAccessible value current at creation.
        synchronized(lock) {
            if (database == null) {
                database = MapDatabase(file.absolutePath, dbAccessible)
            }
            return database!!
        }
    }

    /**
     * Close database.
     */
    private fun closeDatabase() {
        // Closing under the same lock keeps it from overlapping creation. Clearing the field makes
        // the next getDatabase reopen with the current access flag.
        synchronized(lock) {
            val db = database
            if (db != null) {
                IoUtils.closeQuietly(db)
            }
            this.database = null
        }
    }

    /** Scale of the map type's tiles (same as [OnlineMapProvider.getScale]). */
    private fun OnlineMapProvider.getScaleMultiplier(): Float = getScale()

    /** Calibration of the map type's zoom [zoom]. */
    private fun OnlineMapProvider.getDescriptor(zoom: Int): Calibration = getCalibration(zoom)

    /** Id of the map type (same as [OnlineMapProvider.getId]). */
    private fun OnlineMapProvider.getTypeId(): Int = getId()

    /** Column of tile [x] in the database; the map types here number columns as the map does. */
    private fun OnlineMapProvider.convertX(x: Int, zoom: Int): Int = x

    /** The map type has layers of its own. */
    private fun OnlineMapProvider.hasLayers(): Boolean = getLayers()?.isNotEmpty() == true

    /** Layers of the map type, each of its layer ids as a visible layer. */
    private fun OnlineMapProvider.layerConfigs(): List<MapLayerConfig> =
        (getLayers() ?: IntArray(0)).map { MapLayerConfig(it.toString(), "", it.toString(), true) }

    /** Handler of the map type's tiles: the map types here name none of their own, so the default one. */
    private fun OnlineMapProvider.getTileHandler(): TileHandler = TileHandler.getDefault()

    /** Renderer the map type names for its tiles: no map type names a custom one. */
    private fun OnlineMapProvider.getRendererInfo(): RendererInfo = RendererInfo.DEFAULT

    /**
     * Tile [x], [y] of the map type's zoom [zoom] from [db], where it is stored at level 25 - zoom; a
     * layered map's tile is the one of its first visible layer (stored with that layer's id as type).
     */
    private fun OnlineMapProvider.readTile(db: MapDatabase, layers: List<MapLayerConfig>, x: Int, y: Int, zoom: Int,
                                            refresh: Boolean): CachedTile =
        CachedTile().also { db.loadTile(it, layers.firstOrNull()?.getId(), x, y, 25 - zoom) }
}
