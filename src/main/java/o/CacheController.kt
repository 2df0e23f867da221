package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.Logger4

/**
 * Gets tiles from the FS cache and saves created tiles into it.
 */
object CacheController {

    /**
     * Load tile from FS cache.
     *
     * @param tileRequest request for the tile to be loaded.
     * @param diskCache disk cache [TileMerger].
     * @return the request's current content if it is ready or retried already, the loaded
     *     [TileContent] on success, or `null` if tile was not found in the cache.
     */
    fun getFromCache(tileRequest: TileImageRequest, diskCache: TileMerger): TileContent? {
        // A ready or already retried request returns its own content and skips the disk read.
        if (tileRequest.options.isReady || tileRequest.options.retry != 0) {
            return tileRequest.options
        }
        val cachedTile = diskCache.load(tileRequest) ?: return null
        val tile = TileContent.create(tileRequest.key, cachedTile.data, cachedTile.meta).apply {
            // A ready tile that was not read from disk is marked expired and its retry count
            // raised when the cache preference is off.
            if (isReady && !cachedTile.isFromDisk &&
                !PrefsRegistry.instance.cachePreference().value()) {
                expired = true
                retry = retry + 1
            }
        }
        return tile
    }

    fun putToCache(cachedImage: TileCreator, diskCache: TileMerger) {
        val logger = LogCategory.default
        // The debug message is built only when debug logging is enabled.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "putToCache($cachedImage, $diskCache), result: ${cachedImage.ready}"
            )
        }
        // With the flag disabled the image is neither saved nor finished.
        if (!IgnoreFlag.instance.enabled()) {
            return
        }
        // An image that is not ready is finished at once without saving.
        if (!cachedImage.ready) {
            cachedImage.finish()
            return
        }

        // Saving runs in a new coroutine, and finish is called after the save attempt whether or
        // not it succeeded.
        CoroutineScope(
            DispatcherHolder.instance().plus(CoroutineScopeFactory.create())
        ).launch {
            val request = cachedImage.request()
            val data = cachedImage.data()
            // Null data skips the save, but the image is still finished.
            if (data != null && !diskCache.save(request, data)) {
                Logger4.w("saveImageToFS($cachedImage), problem with saving!")
            }
            cachedImage.finish()
        }
    }
}
