package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.dradenia.locus.core.R
import java.util.ArrayList
import java.util.StringTokenizer
import app.Logger4

/** The resource reader, as the tile drawer names it. */
typealias ResourceTools = ResourceUtils

object MapTileRenderer {

    // tile images
    private val blankTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val emptyTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val placeholderTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    @JvmField
    val markerTileBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    @JvmField
    val notAvailableTileBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val loadingTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val connectionFailedTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    @JvmField
    val connectionFailedAltTileBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val unknownErrorTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val serverErrorTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    @JvmField
    val accessDeniedTileBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val limitTileBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    private val settingsTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val invalidAccountTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val expiredTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    /** Image of a tile without any map on it. */
    @JvmField
    val TRANSPARENT: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    // cached status texts for images, keyed by image hash code
    private val messageCache = android.util.LruCache<Int, String>(10)
    /**
     * The line list and matrix are reused on every call instead of being allocated per tile.
     * drawTile takes no lock around them.
     */
    private val textLines = ArrayList<String>()
    private val tileMatrix = Matrix()

    /** A tile image read from a file on this device. */
    const val DISK_STORAGE = TileContent.DISK_STORAGE

    /** Priority a tile is rendered at; the tiles here are all rendered at the default one. */
    enum class Priority {
        DEFAULT;

        companion object {
            fun default(): Priority = DEFAULT
        }
    }

    /**
     * A source is done with the rendering of a tile. This renderer holds nothing for a tile while
     * it is rendered (decoding is serialised on this object), so there is nothing to free.
     */
    @Suppress("UNUSED_PARAMETER")
    fun release(priority: Priority, done: Boolean) {
    }

    /** Whether a tile image of this storage comes from this device (not downloaded). */
    fun isLocalStorage(storage: Int): Boolean = storage != TileContent.NETWORK_STORAGE

    /** Background image of a tile of the given size in the given colour (see [createBackgroundTile]). */
    fun createBitmap(width: Int, height: Int, color: Int): Bitmap = createBackgroundTile(width, height, color)

    /** Same as [drawTile]. */
    fun draw(canvas: Canvas, matrix: Matrix, tile: TileRequest, holder: PaintHolder) = drawTile(canvas, matrix, tile, holder)

    /**
     * Draw tile on canvas.
     */
    fun drawTile(
        canvas: Canvas, canvasMatrix: Matrix,
        tile: TileRequest, holder: PaintHolder
    ) {
        try {
            // first test if tile was not already destroyed
            if (tile.isDestroyed()) {
                val logSettings = LogCategory.default
                // The message string is built only when debug logging is enabled.
                if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logSettings, null),
                        "drawTile($canvas, $tile), attempt to draw destroyed image"
                    )
                }
                return
            }

            // check tile coverage
            val coverage = tile.curve()
            if (coverage == null || !coverage.isAligned) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logSettings, null),
                        "drawTile($canvas, $tile), invalid coverage: $coverage"
                    )
                }
                return
            }

            // setup matrix mapping and canvas
            tileMatrix.setPolyToPoly(
                coverage.samples, 0, coverage.bounds, 0,
                coverage.samples.size / 2
            )
            // The tile-to-map mapping is applied first, then the caller's canvas matrix.
            tileMatrix.postConcat(canvasMatrix)
            canvas.setMatrix(tileMatrix)

            // update text size
            holder.getTextPaint().textSize = AdvancedPaintTools.textSize / coverage.scale

            // draw background and status text for missing, status or fading image
            val mapImage = tile.getMapImage().getBitmap(true)
            // The background and status text are shown for a missing image, for a status image,
            // and for an image still faded below alpha 200, which lets the background show
            // through.
            if (mapImage == null || isInfoTile(mapImage) || tile.getMapImage().getAlpha() < 200) {

                // if needed, draw background
                if (holder.drawBackground) {
                    canvas.drawBitmap(
                        createBackgroundTile(
                            tile.getWidth(), tile.getHeight(), tile.getBackgroundColor()
                        ), 0f, 0f, holder.getBitmapPaint()
                    )
                }

                // split status text into lines
                if (holder.showStatus) {
                    val info = getTileInfo(mapImage)
                    if (StringUtils.hasText(info)) {
                        textLines.clear()
                        if (info.contains("\n")) {
                            val st = StringTokenizer(info, "\n")
                            while (st.hasMoreTokens()) {
                                textLines.add(st.nextToken())
                            }
                        } else {
                            textLines.add(info)
                        }

                        // multi-line text is drawn only on tiles with both indexes even or both odd
                        val textLinesCount = textLines.size
                        // For non-negative indexes, text with other than one line is drawn only
                        // when both tile indexes are even or both are odd. This return also skips
                        // the map image and the debug overlay below. The finally block still
                        // restores the canvas matrix.
                        if (textLinesCount != 1 && (tile.getTileX() % 2 != 0 || tile.getTileY() % 2 != 0)
                            && !(tile.getTileX() % 2 == 1 && tile.getTileY() % 2 == 1)
                        ) {
                            return
                        }

                        val textSize = holder.getTextPaint().textSize

                        // draw text info
                        val h = tile.getHeight().toFloat()
                        val textLinesSpaces = 5 * (textLinesCount - 1)
                        val textLinesH = (textLinesCount - 1) * textSize
                        // Lines are centred vertically around the tile middle. For example, 3
                        // lines at text size 20 on a 256 px tile give spacing 10 and line height
                        // 40, so startY is (256 - 40 - 10) / 2 = 103. Baselines then fall at 103,
                        // 128 and 153.
                        val startY = (h - textLinesH - textLinesSpaces) / 2f

                        // calculate right Y position
                        for (i in 0 until textLinesCount) {
                            val line: String = textLines[i]
                            val x = tile.getWidth() / 2f
                            canvas.drawText(line, x, i * (textSize + 5f) + startY, holder.getTextPaint())
                        }
                    }
                }
            }

            if (mapImage != null && !isInfoTile(mapImage)) {

                // draw map image
                val alpha = holder.getBitmapPaint().alpha
                val isFading = holder.isFadingEnabled() &&
                        tile.getMapImage().getAlpha() != 255 &&
                        HardwareButtonPrefs.fadeTiles().getValue()

                // The paint alpha is scaled by the image's fade alpha. For example, paint 255 with
                // image 128 gives 128, and paint 200 with image 128 gives 100.
                val drawAlpha = if (isFading) {
                    ((alpha * 1.0f) / 255f * tile.getMapImage().getAlpha()).toInt()
                } else {
                    alpha
                }

                // While fading, the previous bitmap is drawn underneath at the plain paint alpha,
                // so the new image cross-fades over it instead of over the background.
                if (isFading && drawAlpha < 255 && tile.getMapImage().getPreviousBitmap() != null &&
                    tile.getMapImage().getPreviousBitmap() != mapImage
                ) {

                    // draw previous image below the fading one
                    holder.getBitmapPaint().alpha = alpha
                    canvas.drawBitmap(tile.getMapImage().getPreviousBitmap()!!, 0f, 0f, holder.getBitmapPaint())
                }

                holder.getBitmapPaint().alpha = drawAlpha
                canvas.drawBitmap(mapImage, 0f, 0f, holder.getBitmapPaint())

                // The holder's paint is shared with other draws, so its alpha is put back after
                // this tile.
                holder.getBitmapPaint().alpha = alpha
            }

            // debug tile borders and information
            if (HardwareButtonPrefs.debugTiles().getValue()) {
                val p = Paint()
                p.style = Paint.Style.STROKE
                if (tile.getLoadState().isLoaded()) {
                    p.color = Color.BLACK
                } else {
                    p.color = Color.RED
                }
                p.strokeWidth = 0f
                p.textAlign = Paint.Align.LEFT
                val width = tile.getWidth().toFloat()
                val height = tile.getHeight().toFloat()
                canvas.drawLine(0f, 0f, width, 0f, p)
                canvas.drawLine(width, 0f, width, height, p)
                canvas.drawLine(width, height, 0f, height, p)
                canvas.drawLine(0f, height, 0f, 0f, p)
                canvas.drawText(
                    "${tile.getTileX()} | ${tile.getTileY()} | " +
                            "${tile.getTileZoom()}",
                    (tile.getWidth() / 2).toFloat(), 20f, holder.getTextPaint()
                )
                canvas.drawText(
                    "${tile.getSourceX()} | ${tile.getSourceY()} | " +
                            "${tile.getSourceZoom()}",
                    (tile.getWidth() / 2).toFloat(), 40f, holder.getTextPaint()
                )
                canvas.drawText(
                    "SH: ${tile.getMapImage().getDebugState()}, " +
                            "SC: ${coverage.scale}",
                    (tile.getWidth() / 2).toFloat(), 60f, holder.getTextPaint()
                )
            }
        } catch (e: Exception) {
            val logSettings = LogCategory.default
            if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logSettings, null)
                val message = "drawTile($canvas, $tile)"
                Logger4.e(e, tag, message)
            }
        } finally {
            // set original matrix
            canvas.setMatrix(canvasMatrix)
        }
    }

    /**
     * Get text information for given image.
     */
    private fun getTileInfo(mapImage: Bitmap?): String {

        // try to retrieve cached result
        val id = mapImage?.hashCode() ?: 0
        val result = messageCache.get(id)
        if (result != null) {
            return result
        }

        // calculate new result
        val resultTmp = when {
            mapImage == null -> ""
            mapImage == blankTileBitmap -> ""
            mapImage == emptyTileBitmap -> ""
            mapImage == connectionFailedTileBitmap -> ResourceTools.getString(
                R.string.map_image_connection_failed
            )

            mapImage == connectionFailedAltTileBitmap -> ResourceTools.getString(
                R.string.map_image_connection_failed
            )

            mapImage == loadingTileBitmap -> ResourceTools.getString(R.string.map_image_loading)
            mapImage == notAvailableTileBitmap -> ResourceTools.getString(R.string.map_is_not_available_for_this_area)
            mapImage == unknownErrorTileBitmap -> ResourceTools.getString(R.string.map_image_unknown_problem)
            mapImage == serverErrorTileBitmap -> ResourceTools.getString(R.string.internal_server_error)
            mapImage == accessDeniedTileBitmap -> ResourceTools.getString(R.string.map_image_access_denied)
            mapImage == settingsTileBitmap -> ResourceTools.getString(R.string.settings) + " > " +
                    ResourceTools.getString(R.string.pref_map_menu_online_maps) + " > " +
                    ResourceTools.getString(R.string.pref_cached_maps_only)

            mapImage == invalidAccountTileBitmap -> ResourceTools.getString(R.string.map_image_invalid_store_account)
            mapImage == expiredTileBitmap -> ResourceTools.getString(R.string.subscription_expired)
            // The limit tile is matched by its 2x2 size, so it must stay the only status bitmap of
            // that size. Marker and placeholder bitmaps match no branch and get empty text.
            mapImage.width == 2 && mapImage.height == 2 -> ResourceTools.formatString(
                R.string.map_image_limit,
                (MapContent.instance.onlineMap?.getTileLimit() ?: 0).toString()
            )

            else -> ""
        }
        if (mapImage == null || mapImage.width != 2 || mapImage.height != 2) {
            messageCache.put(id, resultTmp)
        }

        return resultTmp
    }

    /**
     * Get blank bitmap.
     * @return blank bitmap
     */
    fun getBlankTile(): Bitmap {
        return blankTileBitmap
    }

    /**
     * Get empty bitmap.
     * @return empty bitmap
     */
    fun getEmptyTile(): Bitmap {
        return emptyTileBitmap
    }

    /**
     * Get placeholder bitmap.
     * @return placeholder bitmap
     */
    fun getPlaceholderTile(): Bitmap {
        return placeholderTileBitmap
    }

    /**
     * Get loading tile.
     * @return loading image
     */
    fun getLoadingTile(): Bitmap {
        return loadingTileBitmap
    }

    /**
     * Get connection failed tile.
     * @return connection failed tile
     */
    fun getConnectionFailedTile(): Bitmap {
        return connectionFailedTileBitmap
    }

    /**
     * Get unknown error tile.
     * @return unknown error tile
     */
    fun getUnknownErrorTile(): Bitmap {
        return unknownErrorTileBitmap
    }

    /**
     * Get server error tile.
     * @return server error tile
     */
    fun getServerErrorTile(): Bitmap {
        return serverErrorTileBitmap
    }

    /**
     * Get settings tile.
     * @return settings tile
     */
    fun getSettingsTile(): Bitmap {
        return settingsTileBitmap
    }

    /**
     * Get invalid account tile.
     * @return invalid account tile
     */
    fun getInvalidAccountTile(): Bitmap {
        return invalidAccountTileBitmap
    }

    /**
     * Get subscription expired tile.
     * @return subscription expired tile
     */
    fun getExpiredTile(): Bitmap {
        return expiredTileBitmap
    }

    /**
     * Get tile holding information about download limits.
     * @return limits tile
     */
    fun getLimitTile(): Bitmap {
        return limitTileBitmap
    }

    /** Same as [getBlankTile]. */
    fun blankBitmap(): Bitmap = blankTileBitmap

    /** Same as [getEmptyTile]. */
    fun emptyBitmap(): Bitmap = emptyTileBitmap

    /** Same as [getLoadingTile]. */
    fun loadingBitmap(): Bitmap = loadingTileBitmap

    /** Image of a tile whose loading failed (same as [getConnectionFailedTile]). */
    fun errorBitmap(): Bitmap = connectionFailedTileBitmap

    /** Image of a tile the map has no data for. */
    fun missingBitmap(): Bitmap = notAvailableTileBitmap

    /** Same as [getUnknownErrorTile]. */
    fun unknownProblemBitmap(): Bitmap = unknownErrorTileBitmap

    /** Image shown in place of a tile that can't be had otherwise (same as [getPlaceholderTile]). */
    val getFallbackBitmap: Bitmap
        get() = placeholderTileBitmap

    /** Same as [decodeMapImage]. */
    fun decodeImage(data: ByteArray?): Bitmap? = decodeMapImage(data)

    /** Whether the image is a status image standing in for a map image (same as [isInfoTile]). */
    fun isPlaceholder(mapImage: Bitmap?): Boolean = isInfoTile(mapImage)

    /** Whether the image carries no map content (a status image). */
    fun isBlank(mapImage: Bitmap?): Boolean = isInfoTile(mapImage)

    /** Whether the image is one of the shared status images, which are never recycled. */
    fun isInUse(mapImage: Bitmap?): Boolean = isInfoTile(mapImage)

    /**
     * Check if given image is one of the small status images and not a real map image.
     */
    fun isInfoTile(mapImage: Bitmap?): Boolean {
        // Status bitmaps are recognised by size: all are 1x1 except the 2x2 limit tile. Any
        // decoded bitmap of 2x2 or smaller is therefore treated as a status tile and never drawn
        // as map content.
        return mapImage != null && mapImage.width <= 2 && mapImage.height <= 2
    }

    /**
     * Decode map image from given data.
     * @param data   input image data
     * @param width  expected image width
     * @param height expected image height
     * @return decoded image or null
     */
    fun decodeMapImage(
        data: ByteArray?, width: Int = 0,
        height: Int = 0
    ): Bitmap? {
        // Decoding is serialised on this object, so pooled-bitmap reuse is never done by two
        // decodes at once.
        synchronized(this) {
            if (data == null) {
                return null
            }
            // A one-byte payload equal to 0x10 is never decoded. It maps to the shared marker
            // bitmap.
            if (data.size == 1 && data[0].toInt() == 0x10) {
                return markerTileBitmap
            }
            var tile: Bitmap? = null

            /*
             * Try to decode into a re-usable bitmap, if size is known.
             */
            if (width > 0 && height > 0) {
                // If decoding into a pooled bitmap throws, this falls through to a fresh decode.
                // If it returns null instead, that null is returned without a retry. Width or
                // height of 0 skips reuse.
                try {
                    val options = createOptions(width, height)
                    return BitmapFactory.decodeByteArray(data, 0, data.size, options)
                } catch (e: Exception) {
                    val logSettings = LogCategory.default
                    if (logSettings.minPriority.priority <= LogLevel.WARN.priority) {
                        val tag = LogFormatter.format(logSettings, null)
                        val message = "decodeMapImage($data, $width, $height), unable to re-use existing bitmap"
                        Logger4.w(e, tag, message)
                    }
                }
            }

            /*
             * Create new bitmap.
             */
            try {
                // create standard options
                val options = ImageUtils.createDecodeOptions()

                // decode image
                tile = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            } catch (e: Exception) {
                val logSettings = LogCategory.default
                if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                    val tag = LogFormatter.format(logSettings, null)
                    val message = "directDownload() - decodeMapImage($data)"
                    Logger4.e(e, tag, message)
                }
            }
            return tile
        }
    }

    /**
     * Create BitmapFactory options instance for given image size.
     * @param width  image width
     * @param height image height
     * @return re-usable options for bitmap factory
     */
    private fun createOptions(width: Int, height: Int): BitmapFactory.Options {
        // create options
        val options = BitmapFactory.Options()

        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        options.inSampleSize = 1
        options.outWidth = width
        options.outHeight = height
        // BitmapFactory reuses an inBitmap only when the result is mutable. A sample size of 1
        // keeps the full image size.
        options.inMutable = true
        BitmapPool.applyInBitmap(options)

        // return result
        return options
    }

    /**
     * Get background bitmap for given parameters.
     * @param width  tile width
     * @param height tile height
     * @param color  source color used for filling
     * @return bitmap in given tile size
     */
    fun createBackgroundTile(width: Int, height: Int, color: Int): Bitmap {
        // The base, scaled and colour cache fields are read and written only under this lock.
        synchronized(lock) {
            val resImg = R.drawable.var_map_loading_tile_256

            // recreate cache bitmap, if color changed
            var bitmapTile: Bitmap? = cachedTile
            // The base tile is rebuilt only when missing or when the colour changes. A colour
            // change also drops the scaled copy, which was derived from the old base.
            if (bitmapTile == null || cachedColor != color) {
                // draw color
                cachedColor = color
                cachedTile = null
                scaledTile = null
                if (ResourceTools.getBool(R.bool.param_map_empty_tile_grid)) {
                    val bmpBackgroundTile = ImageUtils.getBitmap(resImg)
                    bitmapTile = ImageUtils.colorize(
                        bmpBackgroundTile!!, color, false,
                        intArrayOf(Color.parseColor("#d3d0ce"))
                    )
                } else {
                    bitmapTile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    Canvas(bitmapTile!!).drawColor(color)
                }
            }
            cachedTile = bitmapTile

            // guess if scaling is not needed
            if (bitmapTile.width == width && bitmapTile.height == height) {
                return bitmapTile
            }

            // return cached tile if available
            val tmpBmp = scaledTile
            // The scaled copy is kept for one size only. Asking for another size replaces it.
            if (tmpBmp == null || tmpBmp.width != width || tmpBmp.height != height) {
                // we definitely need to create new scaled tile
                scaledTile = ImageUtils.scaleBitmap(bitmapTile, width, height)
            }
            return scaledTile!!
        }
    }

    /**
     * Clear cached information about current background tile.
     */
    fun clearBackgroundTile() {
        synchronized(lock) {
            // cachedColor is left as is. A null cachedTile alone forces a rebuild on the next
            // call.
            cachedTile = null
            scaledTile = null
        }
    }

    const val cacheLimit = 8

    // lock for background tile cache
    private val lock: Any = Any()

    private var cachedTile: Bitmap? = null

    private var cachedColor: Int = 0

    private var scaledTile: Bitmap? = null
}
