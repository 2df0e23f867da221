package o

import android.graphics.Bitmap
import app.Logger4

/**
 * Holds the image of a tile together with its state.
 *
 */
class TileContent private constructor(
    /**
     * Id of this tile content, given by its creator.
     */
    val id: Int
) {
    enum class ContentType {
        /**
         * Tile content contains a raster image
         */
        RASTER,

        /**
         * Tile content contains a vector image
         */
        VECTOR
    }

    /** Kind of the tile's content (same as [ContentType]). */
    typealias Format = ContentType

    /**
     * The current image.
     */
    var image: Bitmap? = MapTileRenderer.blankBitmap()
        /**
         * Only replaceImage assigns this, so the previous bitmap is always handed to
         * BitmapPool.recycle before it is replaced.
         */
        private set

    /**
     * The previous image, shown while a placeholder image is set. This can be null.
     */
    var imageBackup: Bitmap? = null
        /**
         * Only setImageBackup assigns this, which recycles the previous backup first.
         */
        private set

    /**
     * Time of last use.
     */
    var lastUsed = 0L

    /**
     * Counts the times this image was used.
     */
    var countUsed = 0

    /**
     * The alpha value between `0` and `255`, raised step by step in [imageForDisplay].
     */
    var alpha = 255
        /**
         * Changed only by setAlpha, which clamps to 0..255, and by the step in imageForDisplay.
         */
        private set

    /**
     * If the information about this image is up-to-date.
     */
    var isValid = false
        private set

    /**
     * If the image was shaded.
     */
    var isShaded = false

    /**
     * If the tile should be downloaded.
     */
    var downloadTile = true

    /**
     * Indicates that this image needs to be reloaded on next display.
     */
    var needsReload = false

    /**
     * Flag that marks this content as empty.
     */
    private var emptyFlag = false

    companion object {
        /** The image is held in memory only. */
        const val MEMORY_STORAGE = 0

        /** The image was read from a file on this device. */
        const val DISK_STORAGE = 1

        /** The image was downloaded. */
        const val NETWORK_STORAGE = 2

        /** Content of a tile outside the map's coverage: the "not available" image. */
        fun outOfCoverage(id: Int): TileContent = withMissingBitmap(id)

        /** Valid content of a tile without any map on it. */
        fun transparent(id: Int): TileContent = withImage(id, MapTileRenderer.TRANSPARENT, true)

        /** Content of a tile that is not loaded while the view is frozen: the blank image. */
        fun cached(id: Int): TileContent = withBlankBitmap(id)

        /** A tile not rendered yet. */
        fun create(id: Int): TileContent = withBlankBitmap(id)

        /** A rendered tile with nothing on it. */
        fun createEmpty(id: Int): TileContent = withEmptyTile(id)

        /** Same as [createEmpty]. */
        fun empty(id: Int): TileContent = withEmptyTile(id)

        /** Same as [withFallbackBitmap]. */
        fun fallback(id: Int): TileContent = withFallbackBitmap(id)

        /** The map has no tile there (same as [outOfCoverage]). */
        fun outOfBounds(id: Int): TileContent = outOfCoverage(id)

        /** The map's tile is missing or can't be read. */
        fun missing(id: Int): TileContent = withMissingBitmap(id)

        /** Tile of the image [data] (same as [fromBytes]). */
        fun create(id: Int, data: ByteArray): TileContent = fromBytes(id, data)

        /** Same as [withImage]. */
        fun fromBitmap(id: Int, image: android.graphics.Bitmap?, isValid: Boolean): TileContent = withImage(id, image, isValid)

        /** Same as [withImage]. */
        fun create(id: Int, image: Bitmap?, isValid: Boolean): TileContent = withImage(id, image, isValid)

        /**
         * Creates a valid [TileContent] with the empty image.
         *
         * @param id
         * the tile content id
         * @return tile content with the empty image
         */
        fun withEmptyBitmap(id: Int): TileContent {
            return createTile(id, MapTileRenderer.emptyBitmap(), true)
        }

        /**
         * Creates a valid [TileContent] with the loading image.
         *
         * @param id
         * the tile content id
         * @return tile content with the loading image
         */
        fun withLoadingBitmap(id: Int): TileContent {
            return createTile(id, MapTileRenderer.loadingBitmap(), true)
        }

        /**
         * Creates a valid [TileContent] with the loading error image.
         *
         * @param id
         * the tile content id
         * @return tile content with the loading error image
         */
        fun withErrorBitmap(id: Int): TileContent {
            return createTile(id, MapTileRenderer.errorBitmap(), true)
        }

        /**
         * Creates an invalid [TileContent] with the blank image.
         *
         * @param id
         * the tile content id
         * @return tile content with blank image
         */
        fun withBlankBitmap(id: Int): TileContent {
            // This is the only factory here that leaves isValid false.
            return createTile(id, MapTileRenderer.blankBitmap(), false)
        }

        /**
         * Creates a valid [TileContent] with the fallback image.
         *
         * @param id
         * the tile content id
         * @return tile content with fallback bitmap
         */
        fun withFallbackBitmap(id: Int): TileContent {
            return createTile(id, MapTileRenderer.getFallbackBitmap, true)
        }

        /**
         * Creates a valid [TileContent] with the missing image.
         *
         * @param id
         * the tile content id
         * @return tile content with missing image
         */
        fun withMissingBitmap(id: Int): TileContent {
            return createTile(id, MapTileRenderer.missingBitmap(), true)
        }

        /**
         * Creates a valid [TileContent] with the empty tile image.
         * @param id
         * the tile content id
         * @return tile content with the empty tile image
         */
        fun withEmptyTile(id: Int): TileContent {
            return createTile(id, MapTileRenderer.getEmptyTile(), true)
        }

        /**
         * Creates a [TileContent] using [MapTileRenderer.unknownProblemBitmap].
         *
         * @param id
         * the tile content id
         * @param setAlpha255
         * the validity flag of the new tile content
         * @return tile content with the unknown problem image
         */
        fun withUnknownProblemBitmap(id: Int, setAlpha255: Boolean = true): TileContent {
            return createTile(id, MapTileRenderer.unknownProblemBitmap(), setAlpha255)
        }

        /**
         * Creates a [TileContent] with the given image.
         *
         * @param id
         * @param image
         * @param isValid
         * @return new tile content
         */
        fun withImage(id: Int, image: Bitmap?, isValid: Boolean): TileContent {
            val tileContent = TileContent(id)
            tileContent.setImage(image, isValid)
            return tileContent
        }

        /**
         * Creates a [TileContent] from image data in bytes.
         *
         * @param id
         * @param imageData
         * @return new tile content
         */
        fun fromBytes(id: Int, imageData: ByteArray?): TileContent {
            // Null or zero-length data gives the error image rather than an exception.
            return if (imageData != null && imageData.isNotEmpty()) {
                // a single byte of value 16 stands for an empty tile
                if (imageData.size == 1 && imageData[0] == 16.toByte()) {
                    withEmptyTile(id)
                } else {
                    val tileContent = TileContent(id)
                    // A fresh content is never valid, so the already-valid branch in decodeInto
                    // cannot be taken here.
                    decodeInto(tileContent, imageData, null)
                    // A new content starts with the blank bitmap, and decodeInto leaves it
                    // untouched when decoding returns null or throws. Comparing against blank
                    // therefore detects a failed decode.
                    if (tileContent.image == null || tileContent.image == MapTileRenderer.blankBitmap()) {
                        Logger4.e(null, "setImageData(), unable to decode image, set to 'unknown problem'")
                        tileContent.setImage(MapTileRenderer.unknownProblemBitmap(), true)
                    }
                    tileContent
                }
            } else {
                withErrorBitmap(id)
            }
        }

        /**
         * Creates a [TileContent] from image data in bytes or an already decoded bitmap.
         *
         * @param id
         * @param imageData
         * @param bitmap
         * @return new tile content
         */
        fun fromBytesWithBitmap(id: Int, imageData: ByteArray?, bitmap: Bitmap?): TileContent {
            val tileContent = TileContent(id)
            // Unlike fromBytes, a failed decode is not replaced here: the content keeps the blank
            // image and isValid stays false.
            decodeInto(tileContent, imageData, bitmap)
            return tileContent
        }

        /**
         * Creates a [TileContent].
         *
         * @param id
         * the tile content id
         * @param image
         * @param isValid
         * @return a new tile content
         */
        private fun createTile(id: Int, image: Bitmap?, isValid: Boolean): TileContent {
            val tileContent = TileContent(id)
            tileContent.replaceImage(image)
            tileContent.isValid = isValid
            return tileContent
        }

        /**
         * Decodes the given image in byte format and sets it to the tile content
         *
         * @param tileContent
         * tile content the image should be set to
         * @param imageData
         * Byte array of the image
         * @param curBitmap
         * Current bitmap for tileContent, if available
         */
        private fun decodeInto(tileContent: TileContent, imageData: ByteArray?, curBitmap: Bitmap?) {
            // Do not override image data with valid state
            try {
                // An already valid content keeps its image; the call is only logged.
                if (tileContent.isValid) {
                    Logger4.e(null, "decodeMapImage(" + tileContent + "), attempt to set " +
                            "image for already valid ImageRequest")
                } else if (curBitmap != null) {
                    // just reuse current bitmap image
                    tileContent.setImage(curBitmap, true)
                } else {
                    val bitmap = MapTileRenderer.decodeImage(imageData)
                    // A null result leaves both the image and isValid as they were.
                    if (bitmap != null) {
                        tileContent.setImage(bitmap, true)
                    }
                }
            } catch (ex: Exception) {
                // Decode failures are logged and swallowed; callers detect them by inspecting the
                // image afterwards.
                Logger4.e(ex, "decodeMapImage()")
            }
        }
    }

    /**
     * Get the image to display. While a placeholder image is set, the backup image is returned if there is one.
     *
     * @return image
     */
    fun imageForDisplay(animateIn: Boolean): Bitmap? {
        if (image != null) {
            // return backup image if "real" image is loading/error image, otherwise return "real" image
            var displayImage = image
            // While a placeholder is set, alpha is not stepped, so the fade-in only starts once a
            // real image is present.
            if (MapTileRenderer.isPlaceholder(image)) {
                if (imageBackup != null) {
                    displayImage = imageBackup
                }
            } else if (animateIn && alpha < 255) {
                // animate
                alpha += 50 * 2
                // Any value of 250 or more snaps to fully opaque.
                if (alpha >= 255 - 5) {
                    alpha = 255
                }
            }
            return displayImage
        }
        // With no current image, the backup is returned, which may itself be null.
        return imageBackup
    }

    /**
     * Replaces the current bitmap with the given one. The current bitmap will be recycled.
     *
     * @param image
     * The new image
     */
    private fun replaceImage(image: Bitmap?) {
        BitmapPool.recycle(this.image)
        this.image = image
    }

    /**
     * Sets the backup image to `backupImage`. The current backup image will be recycled.
     *
     * @param backupImage
     * image to set as backup
     */
    fun setImageBackup(backupImage: Bitmap?) {
        BitmapPool.recycle(imageBackup)
        imageBackup = backupImage
    }

    /**
     * Sets the image of this tile content and clears the empty flag.
     *
     * @param image
     * The new image
     * @param isValid
     * the flag, if the data is valid
     */
    fun setImage(image: Bitmap?, isValid: Boolean) {
        // A null image marked valid is only logged; it is still stored.
        if (image == null && isValid) {
            Logger4.w("ImageRequest", "setImage(null, true), id:" + id + ", this should not happen")
        }
        replaceImage(image)
        this.isValid = isValid
        // A new image overrides an earlier markEmpty.
        this.emptyFlag = false
        // drop the backup image once a real image is set
        if (!MapTileRenderer.isPlaceholder(this.image)) {
            setImageBackup(null)
        }
    }

    /**
     * Sets the image of this tile content, but only if no image is set yet.
     *
     * @param image
     * The new image
     */
    fun setImageIfEmpty(image: Bitmap, isValid: Boolean) {
        // A new content starts with the blank bitmap, not null, so this only acts after clear() or
        // after setImage with null.
        if (this.image == null) {
            replaceImage(image)
            this.isValid = isValid
        }
    }

    /**
     * Mark this image as empty.
     */
    fun markEmpty() {
        // Only the flag changes; the image stays. The next setImage clears the flag again.
        this.emptyFlag = true
    }

    /**
     * Sets the image of this image to be loading image. This will not change alpha value.
     */
    fun setLoading() {
        setImage(MapTileRenderer.loadingBitmap(), true)
    }

    /**
     * Checks if this tile content was set to be valid, but still shows a blank image.
     *
     * @return true if valid and a loading, empty, error or empty tile image is set.
     */
    fun isValidBlank(): Boolean {
        // Only these four shared instances count; for example, the missing, fallback and
        // unknown-problem images do not.
        return (
            isValid &&
                (
                    image == MapTileRenderer.loadingBitmap() ||
                        image == MapTileRenderer.emptyBitmap() ||
                        image == MapTileRenderer.errorBitmap() ||
                        image == MapTileRenderer.getEmptyTile()
                    )
            )
    }

    /**
     * Checks if this tile content was set to be valid, but is still empty.
     *
     * @return true if valid and either marked empty or a placeholder image is set.
     */
    fun isValidButEmpty(): Boolean {
        // An invalid content is never reported empty, even if marked empty.
        if (!isValid) {
            return false
        }

        // if empty
        if (emptyFlag) {
            return true
        }

        // if a placeholder image is set
        if (MapTileRenderer.isPlaceholder(image)) {
            return true
        }
        return false
    }

    /**
     * Set alpha value of this image, limited to `0` to `255`.
     *
     * @param alpha
     * The new alpha value
     */
    fun setAlpha(alpha: Int) {
        // For example, -20 becomes 0 and 300 becomes 255.
        this.alpha = alpha
        if (this.alpha < 0) {
            this.alpha = 0
        } else if (this.alpha > 255) {
            this.alpha = 255
        }
    }

    /**
     * Clears all image data and invalidates this [TileContent].
     */
    fun clear() {
        // After this, image and imageBackup are both null, so imageForDisplay returns null.
        isValid = false
        replaceImage(null)
        setImageBackup(null)
    }

    /** Still loading: no valid image yet, or a reload asked for. */
    fun isInProgress(): Boolean = !isValid || needsReload

    /** Holds a valid image. */
    fun isLoaded(): Boolean = isValid

    /** A reload of the image is asked for. */
    fun isReloading(): Boolean = needsReload

    fun setShouldReload(reload: Boolean) {
        needsReload = reload
    }

    /** Holds no valid image. */
    fun isInvalid(): Boolean = !isValid

    /** The image is to be loaded again, while it is still shown. */
    fun markStale() {
        needsReload = true
    }

    /** Where the image came from: [MEMORY_STORAGE], [DISK_STORAGE] or [NETWORK_STORAGE]. */
    var storage: Int = MEMORY_STORAGE

    fun storage(): Int = storage

    fun alpha(): Int = alpha

    /** Image to draw (see [imageForDisplay]). */
    fun bitmap(animateIn: Boolean = false): Bitmap? = imageForDisplay(animateIn)

    /** Image drawn while the current one is a placeholder (same as [imageBackup]). */
    fun drawingBitmap(): Bitmap? = imageBackup

    fun setDrawingBitmap(bitmap: Bitmap?) = setImageBackup(bitmap)

    /** Time the tile was last asked for (same as [lastUsed]). */
    fun lastRequestTime(): Long = lastUsed

    fun setLastRequestTime(time: Long) {
        lastUsed = time
    }

    /** A tile that is no part of the map: nothing is loaded for it. */
    fun markDestroyed() {
        markEmpty()
        downloadTile = false
    }

    /** Whether the tile is to be loaded (same as [downloadTile]). */
    fun setActive(active: Boolean) {
        downloadTile = active
    }

    /** Same as [setImage]. */
    fun setBitmap(bitmap: Bitmap?, isValid: Boolean) = setImage(bitmap, isValid)

    override fun toString(): String {
        return ("TileContent [id: " + id
            + ", image: " + image
            + ", imageBackup: " + imageBackup
            + ", isValid: " + isValid
            + ", isValidBlank, " + isValidBlank()
            + ", isValidButEmpty: " + isValidButEmpty()
            + ", isShaded: " + isShaded
            + ", countUsed: " + countUsed
            + ", downloadTile: " + downloadTile
            + ", needsReload: " + needsReload
            + "]")
    }

    /** The image was already shaded (same as [isShaded]). */
    fun isRendered(): Boolean = isShaded

    /** Marks the image as shaded (or not), so it is shaded only once (see [isShaded]). */
    fun setPending(pending: Boolean) {
        isShaded = pending
    }

    /* The tile drawer reads a tile's image under these names. */

    /** The tile's current image (same as [image]). */
    val bitmap: Bitmap? get() = image

    /** Same as [imageForDisplay]. */
    fun getBitmap(animateIn: Boolean): Bitmap? = imageForDisplay(animateIn)

    /** The tile is a valid empty one (see [isValidButEmpty]). */
    fun isEmpty(): Boolean = emptyFlag

    @JvmName("alphaValue")
    fun getAlpha(): Int = alpha

    /** Image shown before the current one, drawn below it while the new one fades in. */
    fun getPreviousBitmap(): Bitmap? = imageBackup

    /** State of the image for the tile debug overlay: valid, reloading and its alpha. */
    fun getDebugState(): String = "${if (isValid) "V" else "I"}${if (needsReload) "R" else ""}$alpha"
}
