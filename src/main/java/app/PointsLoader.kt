/*
 * Keeps a map overlay of points in step with the map view and a boolean preference. Requests go
 * through a queue that holds at most one reload and one select action, and only one coroutine job
 * runs at a time; each finished job starts the next queued action. A select asks the points source
 * whether zoom and bounds changed and, if so, queues a reload, which loads points for the viewport
 * corners and then shows or clears the overlay.
 */
package app

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PointsLoader(
    private val mapContent: MapContent
)
{
    private var job: Job? = null
    private val activities = PointsSource()
    val keyEnabled = object: BooleanPreference("KEY_B_LOPOINTS_ENABLED", true) {
        override fun onValueChanged() {
            enqueue(selectAction)
            enqueue(reloadAction)
        }
    }
    private val onShow: () -> Unit = {
        if (keyEnabled.get()) {
            reload()
            throttle.trigger(Unit)
        }
    }

    private val scheduler = RequestScheduler(mapContent, onShow)

    init
    {
        scheduler.start(250)
    }


    private val throttle =
        Throttle<Unit>(TimeUnit.SECONDS.toMillis(5), { enqueue(selectAction) })

    private val queue = ArrayList<Action>()
    /**
     * Action objects are compared by identity, so a duplicate request that is already waiting is
     * dropped.
     */
    private fun enqueue(action: Action)
    {
        synchronized(queue) {
            if (!queue.contains(action)) {
                queue.add(action)
            }
        }
        runNext()
    }

    // Starts the next queued action unless a job is still running
    private fun runNext()
    {
        if (job?.isActive == true) return
        synchronized(queue) {
            if (queue.isNotEmpty()) queue.removeAt(0).run()
        }
    }

    fun reload() = enqueue(reloadAction)
    fun select() = enqueue(selectAction)
    private val jobContext = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + jobContext)

    interface Action
    {
        fun run()
    }

    private val reloadAction = object : Action {
        override fun run() {
            launch {
                process(it)
            }
        }
    }

    private val selectAction = object : Action {
        override fun run() {
            launch {
                // This runs inside the active job, so reload's runNext returns early; the reload
                // starts once this block ends and launch calls runNext.
                if (canRun()) reload()
            }
        }
    }

    private fun launch(block: (CoroutineScope) -> Unit) {
        job = scope.launch {
            block(this)
            job = null
            runNext()
        }
    }

    private fun process(scope: CoroutineScope)
    {
        if (!keyEnabled.get()) {
            PointsOverlay.clear(mapContent)
            return
        }
        val corners = mapContent.getViewport().getCorners()
        val list = activities.load(corners[0], corners[1], mapContent.getZoom())
        // Checked again after loading so that a job cancelled by close, or a preference turned off
        // meanwhile, leaves the overlay untouched.
        if (scope.isActive && keyEnabled.get()) {
            if (list == null || list.isEmpty()) {
                PointsOverlay.clear(mapContent)
            }
            else {
                PointsOverlay.show(mapContent, list);
            }
        }
    }

    private fun canRun(): Boolean
    {
        return if (!keyEnabled.get()) {
            activities.clear()
            false
        } else {
            activities.hasChanged(mapContent.getZoom(), mapContent.getViewport().getBounds())
        }
    }

    fun close() {
        scheduler.stop()
        jobContext.cancel()
        activities.clear()
        PointsOverlay.clear(mapContent)
    }

    /**
     * Placed last because select needs the queue, the actions and the scope, which are initialized
     * above in declaration order.
     */
    init
    {
        // Kick off an initial run
        select()
    }
}
