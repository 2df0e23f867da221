/*
 * Keeps a lock-guarded list of workers that are unique by id. Register activates a worker and
 * unregister deactivates it, each through TaskRunner and followed by an EventBus event. Every
 * change also submits to the Debouncer, whose updateOverlay shows WorkerIndicator while any worker
 * is registered and hides it otherwise.
 */
package o
import org.greenrobot.eventbus.EventBus
import app.Logger4

object WorkerRegistry {

    private val lock = Any()
    private val workers = ArrayList<BackgroundWorker>()
    private val updater = Debouncer<Unit>(250L, { updateOverlay() })

    fun register(params: BackgroundWorker): Boolean {
        synchronized(lock) {
            // Duplicates are matched by id, not by identity, so a second worker with a known id is
            // rejected with false and nothing is posted.
            if (workers.find { it.id() == params.id() } != null) {
                Logger4.d("registerWorker($params), worker already exists")
                return false
            }
            workers.add(params)
            // Activation and its event are posted to TaskRunner instead of running while the lock
            // is held.
            TaskRunner.post {
                params.activate()
                EventBus.getDefault().post(ActionEvents.WorkerActivated(params))
            }
        }
        scheduleUpdate()
        return true
    }

    fun unregister(params: BackgroundWorker) {
        synchronized(lock) {
            val worker = workers.find { it.id() == params.id() } ?: return
            workers.remove(worker)
            TaskRunner.post {
                worker.deactivate()
                EventBus.getDefault().post(ActionEvents.WorkerDeactivated(worker))
            }
        }
        scheduleUpdate()
    }

    fun stopAll() = synchronized(lock) {
        // Iterates over a copy because unregister removes from workers; the nested synchronized in
        // unregister works because JVM monitors are reentrant.
        workers.toList().forEach(::unregister)
    }

    fun isRegistered(params: BackgroundWorker): Boolean =
        synchronized(lock) { workers.any { it.id() == params.id() } }

    fun snapshot(): List<WorkerEntry> = synchronized(lock) {
        workers.map { worker ->
            WorkerEntry(worker.id()) { entry ->
                entry.setTitle(worker.title())
                entry.setLabel(worker.label())
                entry.setIcon(worker.icon())
                entry.setTag(worker)
            }
        }
    }

    fun scheduleUpdate() {
        updater.submit(Unit)
    }

    private fun updateOverlay() {
        synchronized(lock) {
            if (workers.isNotEmpty()) {
                WorkerIndicator.show()
            } else {
                WorkerIndicator.hide()
            }
        }
    }
}
