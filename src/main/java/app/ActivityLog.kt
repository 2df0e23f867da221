package app

import android.util.Log

/**
 * Log of the activities' life: the recent entries are kept in memory with their time.
 */
class ActivityLog private constructor() {

    // recent entries
    private val entries = ArrayDeque<String>()

    /**
     * Add an entry.
     */
    @Synchronized
    fun log(message: String) {
        Log.d(TAG, message)
        entries.addLast("${System.currentTimeMillis()}: $message")
        while (entries.size > MAX_ENTRIES) {
            entries.removeFirst()
        }
    }

    /**
     * Recent entries, the oldest first.
     */
    @Synchronized
    fun getEntries(): List<String> = entries.toList()

    companion object {

        private const val TAG = "ActivityLog"

        // number of kept entries
        private const val MAX_ENTRIES = 100

        private val log by lazy { ActivityLog() }

        @JvmStatic
        fun getInstance(): ActivityLog = log
    }
}
