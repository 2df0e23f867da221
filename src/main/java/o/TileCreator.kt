package o

import android.graphics.Bitmap
import java.io.IOException
import java.util.concurrent.ExecutionException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import app.Logger4

/**
 * Instance of class for creating/preparing tile data. Instance is supposed to be executed in
 * separate location (could be thread or processor). If provided parameters are valid and tile
 * has been successfully prepared, result is saved in [.imageResult] and [.finished] status
 * is changed to <code>true</code>.
 */
abstract class TileCreator(
        // image request with all needed parameters
        val tileRequest: TileRequest) : Runnable {

    /**
     * Result an image result for desired parameters. Could be <code>null</code> if something failed.
     */
    @Volatile
    var imageResult: TileCreatorResult? = null
        private set

    /**
     * Delay which will delay real tile creation.
     */
    var startDelay: Long = 0

    // system time when processing is started
    private var mStartTime: Long = 0

    // flag which say if processing of tile has finished
    @Volatile
    var finished = false
        private set

    // flag which say if creator is already destroyed
    @Volatile
    protected var cancelled = false
        private set

    /**
     * Get flag which say if creator contains some content.
     * @return return <code>true</code> if creator contains some content
     */
    fun hasContent(): Boolean {
        // Returns false until run() has completed, even if a result has already been stored.
        if (!finished) {
            return false
        }
        return imageResult?.tileContent?.isValid() ?: false
    }

    /**
     * Get flag which say if creator contains some (raw) data.
     * @return <code>true</code> if creator contains some (raw) data
     */
    fun hasRawData(): Boolean {
        // Requires valid tile content and at least one byte of raw data.
        return hasContent() && imageResult?.rawData?.isNotEmpty() ?: false
    }

    /**
     * Get current bitmap.
     * @return bitmap for current image result
     */
    fun bitmap(): Bitmap? {
        return imageResult?.tileContent?.bitmap()
    }

    /**
     * Get current raw (image) data.
     * @return bytes for current image, if available
     */
    fun rawData(): ByteArray? {
        return imageResult?.rawData
    }

    /**
     * Start preparing of thumbnail for image request.
     */
    fun start() {
        // The time is taken again in run(), so this value is replaced once the thread starts.
        mStartTime = System.currentTimeMillis()
        val t = Thread(this)
        // Tile creation runs at the lowest thread priority.
        t.priority = Thread.MIN_PRIORITY
        t.start()
    }

    /**
     * Infrastructure method for running this thumbnail creator.
     */
    override fun run() {
        try {
            mStartTime = System.currentTimeMillis()
            if (startDelay > 0L) {
                Thread.sleep(startDelay)
            }

            // create image
            mStartTime = System.currentTimeMillis()
            val imageResult = createImage(tileRequest)

            // save data, only if not stopped
            if (!cancelled) {
                synchronized(this) {
                    if (!cancelled) this.imageResult = imageResult
                }
            } else {
                val logger = LogCategory.default
                // The level is checked before logging, so the message is only built when WARN is
                // enabled.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "run(), creator already destroyed before the image was created, " + "result: " + imageResult)
                }
            }

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logger, null), "run()")
            }
            // Any failure, including an interrupted sleep or creation, leaves no result.
            imageResult = null
        } finally {
            // Set on success, failure and cancel alike. Callers must use hasContent() to tell a
            // usable result from a finished but empty one.
            finished = true
        }
    }

    /**
     * Destroy [TileCreator]. Creator is just marked as "destroyed", so if you try to use
     * it after this method, you will now get any result and creator will not even
     * try to compute image.
     */
    @Synchronized
    fun cancel() {
        cancelled = true
        // Clears the result, so bitmap() and rawData() return null after cancelling.
        imageResult = null
    }

    /**
     * Create image represented by [TileRequest].
     *
     * @return created image result
     */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, ParserConfigurationException::class, SAXException::class)
    abstract fun createImage(request: TileRequest): TileCreatorResult

    /**
     * This creator is valid for entered parameters.
     *
     * @param mapId     map ID
     * @param z         map zoom
     * @param xy        XY value
     * @return returns <code>true</code> if [TileCreator] represents these parameters
     */
    fun matchesRequest(mapId: Int, z: Int, xy: Int): Boolean {
        // Matches on map, zoom and xy only. Two requests with different IDs can still match.
        return tileRequest.mapId() == mapId &&
                tileRequest.zoom() == z &&
                tileRequest.xy() == xy
    }

    /**
     * Check if entered request has the same ID.
     *
     * @param id ID to check
     * @return <code>true</code> if request has the same ID as object
     */
    fun hasId(id: Int): Boolean {
        return tileRequest.id() == id
    }

    override fun toString(): String {
        return "TileCreator [" +
                "tileRequest:" + tileRequest +
                ", imageResult:" + imageResult +
                ", startDelay:" + startDelay +
                ", startTime:" + mStartTime +
                ", finished:" + finished +
                ", destroyed:" + cancelled +
                ", ]"
    }
}
