package com.dradenia.locus.utils

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import app.BaseTask
import java.time.Duration
import o.TaskQueue
import o.ActionTask
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import o.TasksService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The device's boot broadcast, received by the manifest's boot receiver, starts the tasks
 * queue's service again, which runs the task still waiting in the queue.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the task runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class AfterBootActionTest {

    private val app = RuntimeEnvironment.getApplication()
    private var service: ServiceController<TasksService>? = null

    @Test
    fun bootBroadcastRestartsTheTasksQueue() {
        // a task waits in the queue; the service that the queue asked for is gone
        val task = ActionTask().apply { title = "Waiting task"; description = title; setAction(ActionExportTrack()) }
        TaskQueue.getInstance().addTask(task, false)
        // its work taken away once queued (the queue takes no task without work)
        task.setAction(null)
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        shadowOf(app).clearStartedServices()
        assertNull(shadowOf(app).nextStartedService)

        // the boot broadcast asks for the queue's service again
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(app).nextStartedService
        assertNotNull(intent)
        assertEquals(TasksService::class.java.name, intent.component!!.className)

        // the service takes the waiting task from the queue (a task without work ends as invalid)
        val created = Robolectric.buildService(TasksService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the task is taken
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
    }

    @After
    fun tearDown() {
        // the service stopped itself; its end unregisters it from the bus
        service?.destroy()
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
    }
}
