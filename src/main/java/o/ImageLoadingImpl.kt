/*
 * Loads images through one shared image engine that is built lazily on first use. The
 * view-targeted load switches the view to CENTER scaling, builds a request with placeholder, error
 * and fallback drawables, an optional size, a scale mode and cache settings, then enqueues it.
 * Callback puts back the saved scale type only when loading succeeds. The URI-only load enqueues a
 * request with no target view and disk caching off.
 */
package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.memory.MemoryCache
import com.dradenia.android.library.core.R
import app.Logger4

class ImageLoadingImpl : ImageLoading {
    override fun load(
        model: Any,
        view: ImageView,
        placeholder: Drawable?,
        width: Int,
        height: Int,
        scaleMode: ImageLoading.ScaleMode,
        addToCache: Boolean
    ) {
        Logger4.d("load($model, $view, $placeholder, $width, $height, $scaleMode), viewScale: ${view.scaleType}")

        val oldScaleType = view.scaleType
        // CENTER stays in effect while the placeholder shows. Only onSuccess restores the old
        // type, so after an error or a cancel the view keeps CENTER.
        view.scaleType = ImageView.ScaleType.CENTER

        val req = ProgressHandler.Builder(view.context)
            .load(model)
            .placeholder(PlaceholderFactory.create(view.context))
            .error(placeholder)
            .fallback(R.drawable.ic_warning)
            .let {
                // An explicit size is used only when both dimensions are positive. For example,
                // 200x0 falls through: with addToCache it requests 1024, otherwise it sets no
                // size.
                if (width > 0 && height > 0) {
                    it.size(width, height)
                } else if (addToCache) {
                    it.size(1024)
                } else it
            }
            .let {
                // ORIGINAL leaves the request's default scaling unchanged.
                when (scaleMode) {
                    ImageLoading.ScaleMode.ORIGINAL -> it
                    ImageLoading.ScaleMode.FIT_CROP -> it.scaleType(ImageScale.FILL)
                    ImageLoading.ScaleMode.FIT_INSIDE -> it.scaleType(ImageScale.FIT)
                }
            }
            .let {
                // Requests that should not be cached turn off both the disk cache and the memory
                // cache.
                if (!addToCache) {
                    it.diskCache(CacheMode.DISABLED)
                    it.memoryCache(CacheOption.NO_CACHE)
                } else it
            }
            .into(view)
            .listener(Callback(view, oldScaleType))
            .build()

        // The empty let drops the enqueue result, so load returns Unit.
        return imageEngine
            .enqueue(req)
            .let {}
    }

    /**
     * The HTTP client has its own cache off and strips the "xkey" header from every response. The
     * memory cache takes 5 percent, and the disk cache holds 100 MiB (104857600 bytes) in the
     * images directory.
     */
    val imageEngine: ImageEngine by lazy {
        ImageEngine.Builder(AppContext.get() as Context)
            .components(ImageFetcher(maxPixelSize = 100, saveOriginalSize = true))
            .client {
                RequestFactory.get()
                    .newBuilder()
                    .cache(null)
                    .addInterceptor(object : Interceptor {
                        override fun intercept(chain: Interceptor.Chain): Response {
                            return chain
                                .proceed(chain.request())
                                .newBuilder()
                                .removeHeader("xkey")
                                .build()
                        }
                    })
                    .build()
            }
            .memoryCache(
                MemoryCache.Builder(AppContext.get() as Context)
                    .maxSizePercent(0.05)
                    .build()
            )
            .diskCache {
                DiskCache.Builder()
                    .directory(AppDirs.dir(AppDirs.Dirs.IMAGES))
                    .maxSizeBytes(100L * 1024L * 1024L)
                    .build()
            }
            .dispatcher(DispatcherHolder.get())
            .build()
    }

    /**
     * This request has no target view, so it only fetches, using the memory cache but not the disk
     * cache.
     */
    override fun load(uri: String) {
        val req = ProgressHandler.Builder(AppContext.get() as Context)
            .load(uri)
            .diskCache(CacheMode.DISABLED)
            .build()

        return imageEngine
            .enqueue(req)
            .let {}
    }

    /**
     * Restores the original scale type of the view once the image is loaded.
     */
    class Callback(
        private val view: ImageView,
        private val scaleType: ImageView.ScaleType
    ) : ProgressHandler.Listener {
        override fun onStart(request: ProgressHandler) {
        }

        override fun onError(request: ProgressHandler, error: LoadError) {
            Logger4.w(error.throwable, "onError($request, $error)")
        }

        override fun onSuccess(request: ProgressHandler, result: LoadResult) {
            view.scaleType = scaleType
        }

        override fun onCancel(request: ProgressHandler) {
        }
    }
}
