package o

/** A request of a tile's image, as the tile drawer names it. */
typealias TileRequest = TileImageRequest

/**
 * Request for an image, identified by a unique name. Holds the tiles and the merger the image is built from, and the current
 * [TileContent].
 *
 */
class TileImageRequest private constructor(layer: MapLayer, name: String, width: Int, height: Int, x: Int, y: Int, z: Int) {
    /**
     * Unique name of the image to request.
     */
    var uniqueName = ""
        private set

    /**
     * Unique name is used to generate tileId.
     */
    var tileId = 0
        private set

    val width: Int
    val height: Int

    var scale = 0.0
        private set

    var mapLayer: MapLayer = layer
        private set

    var layerId = -1
        private set

    var lastUsed: Long = 0
    var source: MapSource? = null
        private set
    val x: Int
    val y: Int
    val z: Int

    var calibration: Calibration? = null
        private set

    /**
     * Contains the images of the request.
     */
    var tiles: List<CachedImage>? = null
        private set

    /**
     * The merger used to merge the images before setting it to this request.
     */
    var merger: TileMerger? = null
        private set
    var curve: CurveSegment? = null
    var tileIndex = -1
        private set
    var tileColumn = -1
        private set
    var tileRow = -1
        private set

    var destroyed = false
        private set

    /**
     * The image.
     */
    var tileContent: TileContent
        private set

    /**
     * The unique name must be set before the default content is created so that the content gets
     * this tileId. A blank name gives 0.
     */
    init {
        this.width = width
        this.height = height
        this.x = x
        this.y = y
        this.z = z
        updateUniqueName(name)
        updateFromLayer(layer)

        // default image
        tileContent = TileContent.withBlankBitmap(tileId)
    }

    /**
     * Constructs an [TileImageRequest] whose size is taken from the given calibration.
     *
     * @param layer
     * @param name
     * @param calibration
     * @param x
     * @param y
     * @param z
     */
    constructor(layer: MapLayer, name: String = "", calibration: Calibration, x: Int = -1, y: Int = -1, z: Int = -1) :
        this(layer, name,
            (calibration.width() / calibration.scale()).toInt(),
            (calibration.height() / calibration.scale()).toInt(), x, y, z) {
        // This assignment runs after the primary initializer, so calibration is still null during
        // init. The size is truncated: for example, width 512 at scale 2.0 gives 256.
        this.calibration = calibration
    }

    private fun updateUniqueName(name: String) {
        uniqueName = name
        // A blank name gives tileId 0, the same value destroy sets.
        tileId = if (!name.isBlank()) TileIds.fromName(name) else 0
    }

    fun updateFromLayer(layer: MapLayer) {
        mapLayer = layer
        // This captures the layer id at this moment; isStillWanted becomes false once
        // mapLayer.id() reports another value.
        layerId = layer.id()
        scale = layer.scale()
    }

    fun updateSource(source: MapSource) {
        this.source = source
    }

    /** The map reads the tile in column [x], row [y] at zoom [z] of its own grid for this request (see [getSourceX]). */
    fun setOffset(x: Int, y: Int, z: Int) = setTile(z, x, y)

    /** Same as [setOffset]. */
    fun setRange(x: Int, y: Int, z: Int) = setOffset(x, y, z)

    /** Id of the tile's content (same as [tileId]). */
    val tile: Int
        get() = tileId

    /** Same as [tileId]. */
    val data: Int
        get() = tileId

    /** Same as [tileId]. */
    fun tileInfo(): Int = tileId

    fun setTile(index: Int, column: Int, row: Int) {
        tileIndex = index
        tileColumn = column
        tileRow = row
    }

    /**
     * Sets the tiles of this [TileImageRequest] and the merger for them. Update unique name.
     *
     * @param tiles
     * tiles the source should use to combine image
     * @param merger
     * the object used for merging the tiles
     */
    fun setTiles(tiles: List<CachedImage>, merger: TileMerger) {
        this.tiles = tiles
        this.merger = merger

        // The tileContent keeps the id it was created with, even though tileId changes here. With
        // no tiles, a name such as "3-5-7-<merger hash>" is built.
        val uniqueName: String = if (!tiles.isEmpty()) {
            tiles.first().tile().url.toString()
        } else {
            "$x-$y-$z-${this.merger?.hashCode() ?: 0}"
        }
        updateUniqueName(uniqueName)
    }

    /**
     * Sets the images of an online map's tile, loaded as they are (no merger). The name is the
     * first image's URL, or the map's id with the tile's place when there is none.
     */
    fun setup(tiles: List<CachedImage>, provider: OnlineMapProvider) {
        this.tiles = tiles
        updateUniqueName(if (tiles.isNotEmpty()) tiles.first().tile().url.toString() else "${provider.id}-$x-$y-$z")
    }

    /**
     * @return configs of layers used for this request
     */
    fun layerConfigs(): List<MapLayerConfig>? {
        var layerConfigs: MutableList<MapLayerConfig>? = null
        // This throws if setTiles has not been called. The result is null rather than empty when
        // no tile has a config.
        for (tile in tiles!!) {
            val layerConfig = tile.layerConfig()
            if (layerConfig != null) {
                if (layerConfigs == null) {
                    layerConfigs = ArrayList<MapLayerConfig>()
                }
                layerConfigs.add(layerConfig)
            }
        }
        return layerConfigs
    }

    /**
     * @return is this request ready to set image
     */
    val isReady: Boolean
        get() = tiles != null && merger != null

    fun resolveColor(): Int {
        var color = mapLayer.color()

        // Coloring some special layers
        if (uniqueName.startsWith("https://bmLight/", ignoreCase = true)) {
            color = BaseMapColors.lightColor()
        } else if (uniqueName.startsWith("https://bmDark/", ignoreCase = true)) {
            color = BaseMapColors.darkColor()
        }
        return color
    }

    /**
     * Returns `distance * distance` from the center of an area of the given size to the center of the curve.
     *
     * @param width
     * width of the area
     * @param height
     * height of the area
     * @return the squared distance, or [Double.POSITIVE_INFINITY] without curve
     */
    fun distanceSquaredTo(width: Int, height: Int): Double {
        // Without a curve the result is infinity, so such requests sort last in ascending order.
        var distanceSquared = Double.POSITIVE_INFINITY
        val curve = curve
        if (curve != null) {
            val dx = width / 2.0 - curve.centerX()
            val dy = height / 2.0 - curve.centerY()
            distanceSquared = dx * dx + dy * dy
        }
        return distanceSquared
    }

    /**
     * Replaces this request's tile content, handing the current backup image over to the new one.
     *
     * @param tileContent
     * tileContent
     */
    fun replaceTileContent(tileContent: TileContent) {
        // The new content's alpha is set to 0 only when a placeholder is replaced by a valid
        // non-placeholder image; imageForDisplay then fades it in.
        if (MapTileRenderer.isPlaceholder(this.tileContent.image)) {
            // crossfade between placeholder and merged image
            if (tileContent.isValid && !MapTileRenderer.isPlaceholder(tileContent.image)) {
                tileContent.setAlpha(0)
            }
        }

        // set backup image
        tileContent.setImageBackup(this.tileContent.imageBackup)
        this.tileContent = tileContent
    }

    /**
     * Clears all data and sets this [TileImageRequest] to be destroyed
     */
    fun destroy() {
        destroyed = true
        // From here on, isStillWanted is always false.
        tileId = 0
        tileContent.clear()
    }

    /**
     * Whether this request is still valid.
     *
     * @return is it still needed/wanted
     */
    val isStillWanted: Boolean
        get() = !destroyed && mapLayer.id() == layerId

    /** Key of the tile in its layer's index (x, y, zoom and priority packed). */
    private var key = 0L

    fun key(): Long = key

    fun setKey(key: Long) {
        this.key = key
    }

    fun content(): TileContent = tileContent

    /** Renderer that draws the tile: the app's one [MapTileRenderer]. */
    fun renderer(): MapTileRenderer = MapTileRenderer

    /** Same as [replaceTileContent]. */
    fun setContent(content: TileContent) = replaceTileContent(content)

    fun x(): Int = x

    fun y(): Int = y

    fun zoom(): Int = z

    fun width(): Int = width

    fun height(): Int = height

    /** Same as [updateFromLayer]. */
    fun setLayer(layer: MapLayer) = updateFromLayer(layer)

    /** A destroyed request is not used again. */
    fun isUnloadable(): Boolean = destroyed

    /** Id of the request's tile content. */
    fun source(): Int = tileId

    /** Distance in px from the centre of an area of the given size to the centre of the tile. */
    fun distanceFromCenter(width: Int, height: Int): Double = Math.sqrt(distanceSquaredTo(width, height))

    override fun toString(): String {
        return ("ImageRequest[x: " + x + ", y: " + y + ", z: " + z
            + ", destroyed: " + destroyed
            + ", uniqueName: " + uniqueName
            + ", stillWanted: " + isStillWanted
            + ", tileContent: " + tileContent
            + "]")
    }

    fun calibration(): Calibration? = calibration

    /** Zoom level of the tile (same as [zoom]). */
    fun zoomLevel(): Int = z

    /** Scale of the layer the tile was requested at (same as [scale]). */
    fun scale(): Double = scale

    fun curve(): CurveSegment? = curve

    /* The tile drawer reads a request under these names. */

    fun isDestroyed(): Boolean = destroyed

    /** Same as [content]. */
    fun getMapImage(): TileContent = tileContent

    /** State of the tile's image: loaded or not (same as [content]). */
    fun getLoadState(): TileContent = tileContent

    @JvmName("widthPx")
    fun getWidth(): Int = width

    @JvmName("heightPx")
    fun getHeight(): Int = height

    /** Colour the tile is drawn in while its image is missing (same as [resolveColor]). */
    fun getBackgroundColor(): Int = resolveColor()

    fun getTileX(): Int = x

    fun getTileY(): Int = y

    fun getTileZoom(): Int = z

    /** Column of the tile of the map source the image is taken from (see [setTile]). */
    fun getSourceX(): Int = tileColumn

    /** Row of the tile of the map source the image is taken from (see [setTile]). */
    fun getSourceY(): Int = tileRow

    /** Index of the tile of the map source the image is taken from (see [setTile]). */
    fun getSourceZoom(): Int = tileIndex

    /** Id of the online map the tile is of, -1 for other maps (the map download service). */
    fun getMapId(): Int = (mapLayer as? OnlineMapLayer)?.provider?.id ?: -1

    /** Zoom level of the tile (same as [z]). */
    fun getZoom(): Int = z

    /** Retries left of the tile's download (the map download service). */
    val retryPolicy = RetryPolicy()

    /** Sets the source images of the tile the map download service fetches into its map file. */
    fun setSources(images: List<CachedImage>, handler: TileRendererBase) {
        tiles = images
        updateUniqueName(if (images.isNotEmpty()) images.first().tile().url.toString() else "$x-$y-$z-${handler.hashCode()}")
    }

    companion object
}
