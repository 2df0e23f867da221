package o

import android.content.Context
import app.Logger4

/**
 * Starts the app's background work once the app runs without its screens (after the device's
 * boot): the tasks queue's service, which runs the tasks still waiting in the queue.
 */
object ContextController {

    /**
     * Start the background work of the app, started in [context].
     */
    @JvmStatic
    fun start(context: Context) {
        Logger4.d("ContextController", "start($context)")
        TasksService.notifyTaskQueueChanged()
    }
}
