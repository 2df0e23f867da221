package o

import android.graphics.Bitmap
import java.io.File
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/*
 * Parts of the map download service (MapDownloadService) that the first commit names but holds
 * nowhere, written small.
 */

/**
 * Handler of the tiles of one map that a tile job works on: it reads a tile already stored, stores
 * a downloaded one and builds the image of a tile from its source images.
 */
abstract class TileRendererBase {

    /** Kind of the tiles a map gives. */
    enum class TileType {
        RASTER,
        VECTOR
    }

    abstract fun getTileType(): TileType

    /** Progress of the job: [count] tiles left of the [priority] asked. */
    open fun onProgress(priority: Int, count: Int) {}

    /** The tiles are drawn over another map. */
    open fun isOverlay(): Boolean = false

    /** The stored tile of [task], its data null when none is stored. */
    abstract fun loadTile(task: TileImageRequest): CachedTile

    /** Stores the downloaded [data] of [task]'s tile. */
    abstract fun saveTile(task: TileImageRequest, data: ByteArray): Boolean

    /** The image of [task]'s tile made of its [sources] and their images [cImages]. */
    abstract fun createImage(task: TileImageRequest, sources: MutableList<ImageCreatorResult>,
                             cImages: MutableList<CachedImage>): ImageCreatorResult

    /** The tile [x], [y] at [target] zoom of the layer [layerConfig], null when there is none. */
    abstract fun getTile(layerConfig: MapLayerConfig?, x: Int, y: Int, target: Int): CachedTile?
}

/** The image of a tile made by a [TileRendererBase]: the picture and its encoded bytes. */
class ImageCreatorResult(val bitmap: Bitmap?, val data: ByteArray?)

/** Screen that shows the progress of the map download (MapDownloadService.setNotifier). */
interface DownloadNotifier {

    fun onTitleChanged(title: CharSequence)

    /** A line of the log; [collapse] when it replaces the last line. */
    fun onMessageAdded(message: CharSequence, collapse: Boolean)

    fun onProgressChanged(service: MapDownloadService, percent: Int)

    fun onDownloadFinished(service: MapDownloadService, finished: Boolean)

    /** Action to run once the whole download has finished, null for none. */
    fun getPendingAction(): Runnable?

    fun clearPendingAction()
}

/** Buyer of a map of the store whose tiles the download service fetches. */
interface DownloadListener {

    /** Price of one tile (maps paid by LoCoins) or of the item. */
    class Price(private val value: Double) {
        fun getValue(): Double = value
    }

    fun getPrice(): Price

    fun getItemId(): Long

    fun getVersionId(): Long
}

/** The store account of the signed-in user as the map download reads it. */
object AccountManager {

    class Account(private val loCoins: Float) {
        fun getLoCoins(): Float = loCoins
    }

    /** The account of the store user signed in; without one, an account of no LoCoins. */
    fun getAccount(): Account = Account(AppSettings.userProfile?.loCoins ?: 0f)

    /** Signs the store user out: the sign-in screen ([LoginActivity]) run for [taskType] 1, logout only. */
    fun logout(activity: android.app.Activity, taskType: Int) {
        activity.startActivity(android.content.Intent(activity, LoginActivity::class.java)
            .putExtra("taskType", taskType))
    }
}

/** How often a failed tile may be asked for again. */
class RetryPolicy(private var retriesLeft: Int = 2) {

    private var retrying = false

    fun canRetry(): Boolean = retriesLeft > 0

    /** A retry starts (false, as the service calls it, when it is queued): one retry used. */
    fun setRetrying(retrying: Boolean) {
        this.retrying = retrying
        if (!retrying && retriesLeft > 0) retriesLeft--
    }

    fun isRetrying(): Boolean = retrying
}

/**
 * Download of a tile's image from the map's tile server, on a thread of its own: the first source
 * image of [request] (its URL, see OnlineMapProvider.collectSourceImages) with a time limit of
 * [timeoutMs]. Its state: running until finished, then successful with the data, or one of
 * [DownloadState.EMPTY] (the server has no such tile), [DownloadState.SKIPPED] (no source),
 * [DownloadState.TIMEOUT] or [DownloadState.FAILED].
 */
class ImageDownloader(private val request: TileImageRequest, private val timeoutMs: Int,
                      private val allowEmpty: Boolean) {

    @Volatile
    private var state: DownloadState.Result? = null

    @Volatile
    private var data: ByteArray? = null

    private var startDelay = 0L

    fun getRequest(): TileImageRequest = request

    fun getData(): ByteArray? = data

    fun getState(): DownloadState.Result? = state

    fun isFinished(): Boolean = state != null

    fun isSuccessful(): Boolean = state == DownloadState.Result.DONE

    /** Waits [delay] ms before the download starts. */
    fun setStartDelay(delay: Long) {
        startDelay = delay
    }

    fun execute() {
        Thread({ state = download() }, "ImageDownloader").start()
    }

    private fun download(): DownloadState.Result {
        if (startDelay > 0) {
            try {
                Thread.sleep(startDelay)
            } catch (e: InterruptedException) {
                return DownloadState.Result.FAILED
            }
        }
        val image = request.tiles?.firstOrNull() ?: return DownloadState.Result.SKIPPED
        return try {
            val client = HttpClientProvider.client.newBuilder()
                .callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS).build()
            client.newCall(image.tile()).execute().use { response ->
                val bytes = if (response.isSuccessful) response.body?.bytes() else null
                when {
                    bytes != null && bytes.isNotEmpty() -> {
                        image.setData(bytes)
                        data = bytes
                        DownloadState.Result.DONE
                    }
                    allowEmpty && (response.code == 204 || response.code == 404 || bytes != null) ->
                        DownloadState.Result.EMPTY
                    else -> DownloadState.Result.FAILED
                }
            }
        } catch (e: SocketTimeoutException) {
            DownloadState.Result.TIMEOUT
        } catch (e: java.io.InterruptedIOException) {
            DownloadState.Result.TIMEOUT
        } catch (e: java.io.IOException) {
            app.Logger4.w(e, "ImageDownloader", "download($request)")
            DownloadState.Result.FAILED
        }
    }

    override fun toString(): String = "ImageDownloader[$request, state: $state]"
}

/** Content read from a stream of the app (a map download's file, o.FileLbMapDownload): valid or not. */
abstract class Payload {

    abstract fun isValid(): Boolean
}
