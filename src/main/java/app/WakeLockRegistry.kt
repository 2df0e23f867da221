/*
 * Keeps one process-wide map from wake locks to their tag strings.
 */
package app

import android.os.PowerManager
import java.util.WeakHashMap

/**
 * Wake locks with their tags.
 */
internal object WakeLockRegistry {
    /**
     * Weak keys drop an entry once its lock is garbage-collected.
     */
    private val wakeLockTags = WeakHashMap<PowerManager.WakeLock, String>()

    fun tags(): WeakHashMap<PowerManager.WakeLock, String> = wakeLockTags
}
