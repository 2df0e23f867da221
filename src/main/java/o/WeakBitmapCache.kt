package o

import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.graphics.Bitmap
import coil.memory.MemoryCache
import java.lang.ref.WeakReference

/**
 * Cache implementation for memory cache that holds only weak references to Bitmap instances.
 */
class WeakBitmapCache : CacheStrategy {

    // number of operations since last trim
    private var putCount = 0

    // internal cache

    private val entries = LinkedHashMap<MemoryCache.Key, ArrayList<Entry>>()

    /**
     * {@inheritDoc}
     */
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        // The lock also covers the trim that get performs, so readers and writers never change the
        // map or its lists at the same time.
        synchronized(this) {
            // get entry from the cache
            val entries = entries[key] ?: return null
            // Lists are kept in descending size, so this returns the largest entry whose bitmap is
            // still alive. Cleared entries are only skipped here and stay until trim removes them.
            val value = entries.firstNotNullOfOrNull { entry ->
                val bitmap = entry.bitmapRef.get()
                if (bitmap != null) {
                    MemoryCache.Value(bitmap, entry.extras)
                } else null
            }
            // remember that value was used and clean cache
            countAndTrim()
            return value
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int) {
        synchronized(this) {
            // define images for entry
            val images = entries.getOrPut(key, { ArrayList() })
            // The identity hash is compared first, and the reference is read only when the hashes
            // match. A matching hash alone does not prove it is the same instance.
            val imageId = System.identityHashCode(bitmap)

            // find right place for cached entry (according its size) and place it there
            val entry = Entry(imageId, WeakReference(bitmap), extras, size)

            // iterate over images to find right position
            val len = images.size
            for (i in 0 until len) {
                val loopEntry = images[i]
                // The new entry goes before the first entry of equal or smaller size. For sizes
                // [300, 200, 100], size 200 is placed at index 1.
                if (size < loopEntry.size) {
                    continue
                }

                // if this is the same image, just replace it
                if (loopEntry.identityHash == imageId && loopEntry.bitmapRef.get() == bitmap) {
                    images[i] = entry
                } else {
                    // this is just a new image, add it
                    images.add(i, entry)
                }

                // remember that we've made change and clean cache
                countAndTrim()
                return
            }

            // if we are here, entry was the smallest, so just place it at the end
            images.add(entry)

            // remember that we've made change and clean cache
            countAndTrim()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun trimMemory(level: Int) {
        synchronized(this) {
            // UI_HIDDEN is numerically above RUNNING_LOW but only reports that the UI went out of
            // view, so it alone does not trim.
            if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
                trim()
            }
        }
    }

    private fun countAndTrim() {
        // The post-increment means the 11th call after a reset sees 10 and trims. That call covers
        // both gets and sets.
        if (putCount++ >= CLEANUP_INTERVAL) {
            trim()
        }
    }

    /**
     * Remove cached entries whose bitmaps were already garbage collected.
     */
    fun trim() {
        // restart counter
        putCount = 0

        // iterate over each entry in the list
        val it = entries.values.iterator()
        while (it.hasNext()) {
            val items = it.next()
            when {
                items.size > 1 -> {
                    var off = 0
                    val len = items.size
                    // Each removal shifts later items left, so off keeps i - off pointing at the
                    // original i-th item. For [dead, live, dead], the indexes read are 0, 0, 1.
                    repeat((0 until len).count()) { i ->
                        val item = items[i - off]
                        if (item.bitmapRef.get() == null) {
                            items.removeAt(i - off)
                            off++
                        }
                    }
                    if (items.isEmpty()) {
                        it.remove()
                    }
                }
                else -> {
                    // singleOrNull is also null for an empty list, so empty lists are dropped here
                    // too.
                    if (items.singleOrNull()?.bitmapRef?.get() == null) {
                        it.remove()
                    }
                }
            }
        }
    }

    /**
     * Simple entry wrapper with bitmap reference.
     *
     * @property identityHash hash of the bitmap instance
     * @property bitmapRef weak reference to bitmap
     * @property extras optional parameters for entry
     * @property size size of current entry
     */
    internal class Entry(
            val identityHash: Int,
            val bitmapRef: WeakReference<Bitmap>,
            val extras: Map<String, Any>,
            val size: Int)

    companion object {

        // number of operations after which the cache is trimmed
        private const val CLEANUP_INTERVAL = 10
    }
}
