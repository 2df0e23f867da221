/*
 * Caches vector image entries keyed by theme, resource id and density, holding each entry only
 * through a weak reference so the garbage collector may reclaim it. get returns null both for
 * absent keys and for entries already collected. trimForConfiguration drops collected entries and
 * those that Configuration.needNewResources reports as affected by the changed configuration bits.
 * CacheKey and CacheEntry define value equality so that equal keys share one map slot.
 */
package o

import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.unit.Density

import java.lang.ref.WeakReference

class CrsDatabase_Impl {

    // map for saved entries
    private val cache = HashMap<CacheKey, WeakReference<CacheEntry>>()

    operator fun get(key: CacheKey): CacheEntry? {
        // A collected referent yields null here but its map slot stays until trimForConfiguration
        // or clear removes it.
        return cache[key]?.get()
    }

    fun trimForConfiguration(changeConfigurations: Int) {
        // remove all invalid items
        val iterator = cache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next().value.get()
            // Stale means the referent was collected or the changed configuration bits make the
            // entry's resources outdated.
            if (entry == null || Configuration.needNewResources(changeConfigurations, entry.configFlags)) {
                // Removing through the iterator keeps the traversal valid while the map shrinks.
                iterator.remove()
            }
        }
    }

    fun put(key: CacheKey, entry: CacheEntry) {
        // Replaces any earlier entry stored under an equal key.
        cache[key] = WeakReference(entry)
    }

    fun clear() {
        cache.clear()
    }

    /**
     * Key used for (Theme, ResId, Density) lookups.
     */
    class CacheKey (
        private val theme: Resources.Theme,
        private val id: Int,
        private val density: Density
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheKey) return false

            if (theme != other.theme) return false
            if (id != other.id) return false
            if (density != other.density) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the same three fields as equals, so keys that compare equal also hash alike.
            var result = theme.hashCode()
            result = 31 * result + id
            result = 31 * result + density.hashCode()
            return result
        }

        override fun toString(): String {
            return "Key(theme=$theme, id=$id, density=$density)"
        }
    }

    /**
     * Cache entry store.
     */
    class CacheEntry (
        val imageVector: ImageVector,
        val configFlags: Int,
        val rootGroup: VectorGroup?
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheEntry) return false

            if (imageVector != other.imageVector) return false
            if (configFlags != other.configFlags) return false
            if (rootGroup != other.rootGroup) return false

            return true
        }

        override fun hashCode(): Int {
            var result = imageVector.hashCode()
            result = 31 * result + configFlags
            // A null rootGroup hashes as 0, consistent with equals treating two null groups as
            // equal.
            result = 31 * result + (rootGroup?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags, rootGroup=$rootGroup)"
        }
    }
}
