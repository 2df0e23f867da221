/*
 * Holds image-loading settings as an immutable value: the dispatchers that run the work, content
 * scaling, the bitmap format, placeholder drawables and cache policies.
 */
package o

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import o.Scaling.ContentScale

/**
 * Every field has a default, so callers set only what differs and derive variants with copy().
 * Memory caching defaults to on while disk caching defaults to off.
 */
data class ImageOptions(

    val dispatcher: TaskDispatcher = DispatcherHolder.get().main,

    val fetchDispatcher: TaskDispatcher = DispatcherHolder.default(),

    val decodeDispatcher: TaskDispatcher = DispatcherHolder.default(),

    val transformDispatcher: TaskDispatcher = DispatcherHolder.default(),

    val scale: ContentScale = ContentScale.FIT,

    val precision: Precision = Precision.AUTOMATIC,

    val bitmapConfig: Bitmap.Config = ImageDefaults.bitmapConfig(),

    val memoryCacheEnabled: Boolean = true,

    val diskCacheEnabled: Boolean = false,

    val placeholder: Drawable? = null,

    val error: Drawable? = null,

    val fallback: Drawable? = null,

    val memoryPolicy: CachePolicy = CachePolicy.ENABLED,

    val diskPolicy: CachePolicy = CachePolicy.ENABLED,

    val networkPolicy: CachePolicy = CachePolicy.ENABLED
)
