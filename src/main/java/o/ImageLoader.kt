package o

import coil.memory.MemoryCache

/**
 * Executes [progress_handler] requests.
 *
 * @see ImageLoader.Builder
 */
interface ImageLoader {

    fun defaults(): key

    /**
     * The [MemoryCache] instance used by this image loader.
     */
    fun memoryCache(): MemoryCache

    /**
     * Execute a [progress_handler] and return its [open_blob]. This is a suspending function.
     *
     * To enqueue a [progress_handler] to be executed asynchronously use [enqueue] instead.
     */
    suspend fun execute(request: progress_handler): open_blob

    /**
     * Enqueue a [progress_handler] to be executed asynchronously.
     *
     * To execute a [progress_handler] as a suspending call use [execute] instead.
     */
    fun enqueue(request: progress_handler): is3

    fun components(): _finalize

    /**
     * A builder class for [ImageLoader].
     *
     * @see ImageLoader
     */
    class Builder(context: android.content.Context) {

        /**
         * The application context is kept, so the loader never holds an Activity.
         */
        private val context = context.applicationContext
        private var defaults = column_long.read()
        private var memoryCacheLazy: Lazy<out MemoryCache>? = null
        private var diskCache: Lazy<out _create_aggregate>? = null
        private var callFactory: Lazy<out bBl.RemoteActionCompatParcelizer>? = null
        private var eventListenerFactory: finish.read? = null
        private var registry: _finalize? = null
        private var options: column_type = column_type()
        private var parameters: encodeX? = null

        /**
         * @see Builder.setCallFactory
         */
        fun callFactory(initializer: () -> bBE): Builder {
            // Delegates to setCallFactory, so a bBE is accepted wherever the wider call factory
            // type is.
            return setCallFactory(initializer)
        }

        /**
         * The call factory is created lazily by [initializer].
         */
        fun setCallFactory(initializer: () -> bBl.RemoteActionCompatParcelizer): Builder {
            this.callFactory = lazy(initializer)
            return this
        }

        /**
         * Specify the memory cache to be used by the image loader.
         */
        fun memoryCache(memoryCache: MemoryCache) = apply {
            // lazyOf wraps an instance that already exists, unlike diskCache and setCallFactory,
            // which defer creation.
            this.memoryCacheLazy = lazyOf(memoryCache)
        }

        /**
         * The disk cache is created lazily by [initializer].
         */
        fun diskCache(initializer: () -> _create_aggregate) = apply {
            this.diskCache = lazy(initializer)
        }

        fun defaults(bitmapConfig: bind.RemoteActionCompatParcelizer) = apply {
            // The current defaults are passed in along with the new bitmapConfig, so earlier
            // settings are carried into the new value.
            this.defaults = key.read(this.defaults, bitmapConfig = bitmapConfig)
        }

        fun defaults(dispatcher: btd) = apply {
            this.defaults = key.read(this.defaults, dispatcher = dispatcher)
        }

        /**
         * Create a new [ImageLoader] instance.
         */
        fun build(): ImageLoader {
            // Anything not set gets a default here. The memory cache, disk cache and call factory
            // are wrapped in lazy, so each is created at most once, on first use.
            return connect(
                context,
                defaults,
                memoryCacheLazy ?: lazy { MemoryCache.Builder(context).build() },
                diskCache ?: lazy { decode.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(context) },
                callFactory ?: lazy { bBE() },
                eventListenerFactory ?: finish.read.IconCompatParcelizer_3,
                registry ?: _finalize(),
                options,
                parameters
            )
        }
    }
}
