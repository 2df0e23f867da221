package common

/** Told of a log line ([level] "D", "W", "E") written by [tag]. */
fun interface LogListener {
    fun onLog(level: String, tag: String, msg: String, error: Throwable?)
}
