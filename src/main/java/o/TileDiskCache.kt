package o

import com.dradenia.locus.core.R
import java.io.File

/**
 * Unlimited disk cache.
 *
 * @param tileProvider reference to calling provider
 **/
class TileDiskCache(
    private val tileProvider: CapabilitiesDocument,
    private val maxTileLevel: Int) : TileMerger() {

    /** File directory. */
    private var dir: File = tileProvider.getDirectory()

    /** Number of stored tiles. */
    private var notFound: Int = 0

    override val isPersistent: Boolean
        get() = false

    /**
     * A no-op, so tile files are never deleted by this cache.
     */
    override fun trim(maximumTiles: Int, targetMemoryBytes: Int) {
        // unlimited cache
    }

    /**
     * Get cache file for selected parameters.
     * @param request map request parameters
     * @return requested file object
     */
    private fun getFile(request: TileRequest): File {
        // There is one file per request key. Writing the same key again overwrites that file.
        return File(dir, request.getKey().toString())
    }

    override fun getTile(request: TileRequest): CachedTile? {
        // check if tile is already downloaded
        val file = getFile(request)
        // A zero-length file counts as missing. Once notFound exceeds maxTileLevel, misses return
        // an empty tile instead of null. For example, with maxTileLevel 5 this starts after the
        // 6th put.
        if (file.exists() && file.length() > 0) {
            // tile is available
            return CachedTile(FileUtils.readBytes(file))
        } else if (notFound > maxTileLevel) {
            // stored tiles exceed the limit, return an empty tile
            return CachedTile(TileFactory.create(MapTileRenderer.getEmptyTile()))
        }
        return null
    }

    override fun getTile(layer: MapLayerConfig, x: Int, y: Int, zoom: Int): CachedTile? {
        // Only request-based lookups read from disk.
        return null
    }

    override fun putTile(request: TileRequest, data: ByteArray): Boolean {
        // write data
        FileUtils.writeBytes(data, getFile(request))
        // Counts every put, including overwrites, and is never reset. With an interval of 50,
        // listeners are notified at the 50th and 100th put.
        val count = ++notFound
        if (count % NOTIFY_INTERVAL == 0) {
            // Other provider types are never notified.
            if (tileProvider is WmsProvider) {
                TileCacheManager.onWmsCacheUpdated()
            } else if (tileProvider is WmtsProvider) {
                TileCacheManager.onWmtsCacheUpdated()
            }
        }

        // store success
        return true
    }

    companion object {
        /** Interval that decides how often are providers notified. */
        private val NOTIFY_INTERVAL = ResourceUtils.getInteger(R.integer.param_map_ws_cache_tile_limit)
    }
}
