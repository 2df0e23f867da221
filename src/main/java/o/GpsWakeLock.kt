package o

import android.content.Context
import android.os.PowerManager

/**
 * Partial wake lock that keeps the CPU running while the GNSS tracker works.
 */
class GpsWakeLock(tag: String) {

    private val lock: PowerManager.WakeLock =
        (AppContext.get().getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "locus:$tag")
            .apply { setReferenceCounted(false) }

    fun acquire() {
        lock.acquire()
    }

    fun release() {
        if (lock.isHeld) {
            lock.release()
        }
    }
}
