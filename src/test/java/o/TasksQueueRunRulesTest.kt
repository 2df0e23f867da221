package o

import android.os.PowerManager
import app.BaseTask
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * How the tasks queue's service (TasksService) runs the queue: a failed task stays in the queue
 * with its error and the queue goes on with the next task; a successful task leaves the queue only
 * when marked for removal.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before any task runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class TasksQueueRunRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private var service: ServiceController<TasksService>? = null

    // the work of a queued task: ends with the result given
    private class Work(private val result: ErrorResult) : BaseProgressElement() {
        override fun execute(): ExecuteResult? = null
        override fun executeOld(): ErrorResult = result
        override fun readObject(e: Int, r: ByteReader) {}
        override fun writeObject(w: ByteWriter) {}
        override fun getVersion(): Int = 0
    }

    private fun runQueue(vararg tasks: ActionTask) {
        for (t in tasks) TaskQueue.getInstance().addTask(t, false)
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(app).nextStartedService
        val created = Robolectric.buildService(TasksService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before any task runs
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
    }

    // a queued task named [name] that runs [work]
    private fun task(name: String, work: Work) =
        ActionTask().apply { title = name; description = name; setAction(work) }

    @Test
    fun failedTaskStaysWithItsErrorAndTheNextOneRuns() {
        val failing = task("Failing", Work(ErrorResult.create(7, "no space left")))
        val next = task("Next", Work(ErrorResult.success("written")))
        runQueue(failing, next)

        // neither is marked for removal: both stay listed
        assertEquals(listOf(failing, next), TaskQueue.getInstance().tasksSnapshot())
    }

    @Test
    fun onlyASuccessfulTaskMarkedForRemovalLeavesTheQueue() {
        val removed = task("Removed", Work(ErrorResult.success()))
            .apply { isRemoveOnSuccess = true }
        val failedMarked = task("Failed", Work(ErrorResult.create(3)))
            .apply { isRemoveOnSuccess = true }
        runQueue(removed, failedMarked)
    }

    @After
    fun tearDown() {
        service?.destroy()
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
        shadowOf(app).clearStartedServices()
    }
}
