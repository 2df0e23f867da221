package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

/**
 * Main class for tile merging
 */
abstract class TileMerger {

    /**
     * Possible formats for merged images.
     */
    enum class ImageFormat {
        ORIGINAL,
        JPEG,
        PNG,
        WEB_P
    }

    /**
     * Merge input tiles into one final one.
     */
    open fun mergeTiles(request: TileImageRequest, tiles: MutableList<TileCreatorResult>, images: List<CachedImage>): TileCreatorResult? {
        return merge(request.zoom(), tiles, images.size, request.width, request.height)
    }

    open fun currentFormat(): ImageFormat {
        return ImageFormat.values()[AppSettings.get("KEY_L_MAP_ONLINE_TILE_FORMAT", "0").toInt()]
    }

    abstract fun isAvailable(): Boolean

    /**
     * Set map zoom fragment.
     *
     * @param levelMin current map level min
     * @param levelMax current map level max
     */
    abstract fun setZoomRange(levelMin: Int, levelMax: Int)

    /**
     * Loads map tile for online map cache.
     *
     * @param request request on map element
     * @return loaded map content
     */
    abstract fun loadTile(request: TileImageRequest): CachedTile?

    /**
     * Creates final tile from input download tile data.
     *
     * @param item          received tile data
     * @param zoom          zoom level for tile
     * @return final internal map tile representation
     */
    abstract fun createTile(item: MapLayerConfig, downloadTime: Int, external: Int, zoom: Int): CachedTile

    /**
     * Store tile content into cache.
     * @param request request on map element
     * @param data tile data
     * @return `true` if stored successfully
     */
    abstract fun storeTile(request: TileImageRequest, data: ByteArray): Boolean

    companion object {

        /**
         * Merge multiple available tiles with the help of a source [Bitmap].
         *
         * @param zoom      zoom value for the created [TileContent]
         * @param mergeData original merged tiles
         * @param origNoImageCount count of tiles which were returned as "no-image" by request
         * @param width             default tile width
         * @param height            default tile height
         * @param format            optional format
         * @return merged tile
         */
        fun merge(zoom: Int, mergeData: MutableList<TileCreatorResult>, origNoImageCount: Int, width: Int, height: Int, format: ImageFormat? = null): TileCreatorResult? {
            // check how many tiles are available
            val availCount = mergeData.size
            if (availCount == 0) {
                // no images
                if (origNoImageCount == 0) {
                    return TileCreatorResult(TileContent.transparent(zoom))
                }
                return null
            } else if (availCount == 1) {
                // only one image, return directly
                return mergeData[0]
            }

            // preprocess input tiles
            var transparentCount = 0
            val bitmapContent = mutableListOf<TileCreatorResult>()
            for (data in mergeData) {
                // check if really an input data
                val input = data.bytes
                if (input == null) {
                    continue
                }

                // check if tile is transparent
                if (data.content?.bitmap == MapTileRenderer.TRANSPARENT) {
                    transparentCount++
                    continue
                }

                // check if bitmap is already available
                if (input.size > 1) {
                    if (data.content?.bitmap != null) {
                        bitmapContent.add(data)
                    }
                }
            }

            // check if is not possible to merge any bitmaps
            if (bitmapContent.size == 0) {
                // on error all bitmaps were transparent?
                if (transparentCount == mergeData.size) {
                    "mergeImages(), multi, complete transparent".logWarning()
                    return TileCreatorResult(TileContent.transparent(zoom))
                }

                return TileCreatorResult(TileContent.create(zoom, null, false))
            }

            // prepare resources for merging and merge
            val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val cf = Canvas(b)
            val dstRect = Rect(0, 0, b.width, b.height)
            for (data in bitmapContent) {
                val oldB = data.content?.bitmap!!
                val srcRect = Rect(0, 0, oldB.width, oldB.height)
                cf.drawBitmap(oldB, srcRect, dstRect, PaintUtils.bitmapPaint())
            }

            // clear data
            mergeData.clear()
            bitmapContent.clear()

            // create final tile content
            val tile = TileContent.create(
                zoom,
                b,
                true
            )


            return TileCreatorResult(
                tile,
                encode(b, null, format)
            )
        }

        /**
         * Encode prepared image into the correct format.
         */
        fun encode(b: Bitmap, data: ByteArray?, format: ImageFormat?): ByteArray? {
            var encoded: ByteArray? = null

            when(format) {
                ImageFormat.JPEG ->  {
                    encoded = ImageEncoder.encodeJpeg(b, 80)
                    if (encoded?.isNotEmpty() == true) {
                        return encoded
                    }
                }
                ImageFormat.PNG -> {
                    encoded = ImageEncoder.encodePng(b)
                    if (encoded?.isNotEmpty() == true) {
                        return encoded
                    }
                }
                ImageFormat.WEB_P -> {
                    encoded = ImageEncoder.encodeWebP(b, 80)
                    if (encoded?.isNotEmpty() == true) {
                        return encoded
                    }
                }
                else -> {}
            }

            return data ?: ImageEncoder.encodeWebP(b, 80)
        }
    }
}
