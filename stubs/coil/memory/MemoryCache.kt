/*
 * Stand-in for the memory cache of the Coil image library (coil.memory.MemoryCache), which is not
 * in this build: only its key (a string with its extras) and its cached value (a bitmap with its
 * extras), as the app's bitmap caches take them.
 */
package coil.memory

import android.graphics.Bitmap

interface MemoryCache {

    /** Key of a cached image: its [key] text and the [extras] that tell its variant apart. */
    data class Key(val key: String, val extras: Map<String, String> = emptyMap())

    /** A cached image: its [bitmap] and the [extras] stored with it. */
    data class Value(val bitmap: Bitmap, val extras: Map<String, Any> = emptyMap())
}
