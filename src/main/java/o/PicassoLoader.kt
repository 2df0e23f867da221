package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.Logger4
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads images from web addresses into image views; loaded images are kept in [ImageCache].
 */
class PicassoLoader private constructor() {

    /** Image at [url] to show in [view]. */
    class Request(val url: String?, val view: ImageView) {

        var scaleType: ImageView.ScaleType? = null
    }

    private val executor = Executors.newFixedThreadPool(2)
    private val handler = Handler(Looper.getMainLooper())

    /** Show the image of [request] in its view: at once if cached, else once downloaded. */
    fun load(request: Request) {
        val url = request.url
        if (url.isNullOrEmpty()) {
            return
        }
        request.scaleType?.let { request.view.scaleType = it }
        request.view.tag = url
        ImageCache.getInstance().get(url)?.let {
            request.view.setImageBitmap(it)
            return
        }
        executor.execute {
            val bitmap = download(url) ?: return@execute
            ImageCache.getInstance().put(url, bitmap)
            handler.post {
                // the view may show another image by now
                if (request.view.tag == url) {
                    request.view.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun download(url: String): Bitmap? {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) null
                else conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Logger4.w("PicassoLoader", "download($url), ${e.message}")
            null
        }
    }

    companion object {

        private val loader by lazy { PicassoLoader() }

        @JvmStatic
        fun getInstance(): PicassoLoader = loader

        /** Request to show the image at [url] in [view]. */
        @JvmStatic
        fun createRequest(url: String?, view: ImageView): Request = Request(url, view)
    }
}

/**
 * Images loaded from the web, kept in memory by their address.
 */
class ImageCache private constructor() {

    private val cache = android.util.LruCache<String, Bitmap>(64)

    /** The image of [url], `null` if not loaded. */
    fun get(url: String?): Bitmap? = url?.let { cache.get(it) }

    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }

    companion object {

        private val images by lazy { ImageCache() }

        @JvmStatic
        fun getInstance(): ImageCache = images
    }
}
