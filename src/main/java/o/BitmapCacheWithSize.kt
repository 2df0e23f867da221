/*
 * Contract for a Coil-keyed bitmap memory cache in which the caller supplies each entry's size
 * when storing it.
 */
package o

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface BitmapCacheWithSize {
  fun set(
      key: MemoryCache.Key,
      bitmap: Bitmap,
      extras: Map<String, Any>,
      size: Int,
  )

  operator fun get(key: MemoryCache.Key): MemoryCache.Value?

  fun trimMemory(level: Int)
}
