package app

import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * Simple executor for sequential execution of background tasks.
 *
 * Tasks will be executed sequential, only after finish of the previous
 * one another task will be called.
 */
class SerialExecutor(private val executor: Executor) : Executor {

    private val tasks: ArrayDeque<Runnable> = ArrayDeque()
    private val lock = Any()
    private var active: Runnable? = null

    override fun execute(command: Runnable) {
        synchronized(lock) {
            // next() runs in finally, so the queue keeps draining even when a command throws.
            tasks.offer(Runnable {
                try {
                    command.run()
                } finally {
                    next()
                }
            })

            // While a task runs, the new one waits. The running task's finally starts it.
            if (active == null) {
                next()
            }
        }
    }

    fun next() {
        synchronized(lock) {
            active = tasks.poll()
            active?.let {
                executor.execute(it)
            }
        }
    }
}
