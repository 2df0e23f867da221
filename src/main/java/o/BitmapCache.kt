/*
 * Contract for a bitmap memory cache keyed by Coil memory-cache keys, with lookup and trimming.
 */
package o

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface BitmapCache {
  fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>)

  operator fun get(key: MemoryCache.Key): MemoryCache.Value?

  fun trimMemory(level: Int)
}
