package o

import android.os.Handler
import android.os.Looper
import app.Logger4

/**
 * A service of the application that lives with its process (no Android service): once
 * [start]ed it runs its [periodicTask] on the main thread until [stop].
 */
abstract class AppService {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val task = periodicTask() ?: return
            if (!running) return
            if (task.isEnabled()) {
                try {
                    task.action().invoke()
                } catch (e: Exception) {
                    Logger4.e(e, serviceName(), "periodic task")
                }
            }
            handler.postDelayed(this, task.periodMillis())
        }
    }

    /** The work repeated while the service runs, null for none. */
    open fun periodicTask(): PeriodicTask? = null

    /** Name of the service, for logs. */
    abstract fun serviceName(): String

    /** `true` between [start] and [stop]. */
    fun isRunning(): Boolean = running

    /** Start the service: its periodic task runs at once and then every period. */
    fun start() {
        // a second start runs the task at once again and keeps one schedule
        handler.removeCallbacks(tick)
        running = true
        handler.post(tick)
    }

    /** Stop the service's periodic task. */
    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
