/*
 * Lazily builds one process-wide image loader with a disk cache in an image_cache subdirectory. A
 * lock makes concurrent first calls share the same instance, and the context passed to any later
 * call is ignored.
 */
package o

import android.content.Context

object ImageLoaderProvider {
    private var cachedLoader: ImageLoader? = null

    fun imageLoader(context: Context): ImageLoader {
        synchronized(this) {
            var loader = cachedLoader
            if (loader == null) {
                loader = ImageLoader.Builder(context)
                    .diskCache(
                        cacheDirectory(context).resolve("image_cache")
                    )
                    .build()
                cachedLoader = loader
            }
            return loader
        }
    }
}
