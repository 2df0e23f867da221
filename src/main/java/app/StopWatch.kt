/*
 * Measures wall-clock milliseconds across start/stop segments and logs the total at debug level
 * through Logger4. start marks a segment, stop folds it into elapsed, and the log methods report
 * elapsedTime.
 */
package app
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class StopWatch @JvmOverloads constructor(
    private val tag: String,
    private val category: String = "StopWatch",
    private val logger: LogCategory = LogCategory.default
) {

    private var running: Boolean
    private var startTime: Long
    private var stopTime: Long
    private var elapsed: Long

    init {
        running = true
        startTime = 0
        stopTime = 0
        elapsed = 0
    }

    fun elapsedTime(): Long {
        // stopTime below startTime means a segment is running, so its live part is added. Before
        // any start, both values are 0 and the result is 0.
        return if (stopTime < startTime) {
            elapsed + (System.currentTimeMillis() - startTime)
        } else {
            elapsed
        }
    }

    fun start(): StopWatch {
        startTime = System.currentTimeMillis()
        return this
    }

    fun stop(): StopWatch {
        stopTime = System.currentTimeMillis()
        // stopTime is already set, so elapsedTime returns just elapsed here. For example, starting
        // at 1000 and stopping at 1500 gives 0 + 500 = 500.
        elapsed = elapsedTime() +
            (stopTime - startTime)
        return this
    }

    fun stopAndLog(): StopWatch {
        stopAndLogWith(null)
        return this
    }

    fun stopAndLogWith(annotation: String?): StopWatch {
        stop()
        return log(elapsedTime(), annotation)
    }

    fun logElapsed(annotation: String): StopWatch {
        return log(elapsedTime(), annotation)
    }

    private fun log(duration: Long, annotation: String?): StopWatch {
        if (running) {
            // A null annotation logs "tag: 500 ms"; otherwise ", annotation" is appended.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                val logTag = LogFormatter.format(logger, category)
                Logger4.d(
                    null,
                    logTag,
                    "$tag: $duration ms" + (annotation?.let { ", $annotation" } ?: "")
                )
            }
        }
        return this
    }
}
