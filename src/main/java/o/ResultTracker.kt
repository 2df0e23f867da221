package o

/**
 * Results awaited from screens started for a result (camera, pickers, other apps): a screen
 * counts each start ([onStart]) and each result that came back ([onResult]).
 */
object ResultTracker {

    @Volatile
    private var pending = 0

    /** A screen was started for a result. */
    @JvmStatic
    fun onStart() {
        synchronized(this) { pending++ }
    }

    /** A result came back. */
    @JvmStatic
    fun onResult() {
        synchronized(this) { if (pending > 0) pending-- }
    }

    /** True while a started screen has not given its result yet. */
    @JvmStatic
    fun isWaiting(): Boolean = pending > 0
}
