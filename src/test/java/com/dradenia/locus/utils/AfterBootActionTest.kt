package com.dradenia.locus.utils

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import java.time.Duration
import o.TaskQueue
import o.ActionTask
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import o.TasksService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The device's boot broadcast, received by the manifest's boot receiver, asks for the tasks
 * queue's service again while a task waits in the queue. The service's start stops at the hidden
 * lookup of CustomService.onStartCommand before the task is taken (MapDownloadScreenTest).
 */
@RunWith(RobolectricTestRunner::class)
class AfterBootActionTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bootBroadcastStartsTheTasksServiceAgain() {
        // a task waits in the queue; the service that the queue asked for is gone
        val task = ActionTask().apply { title = "Waiting task"; description = title; setAction(ActionExportTrack()) }
        TaskQueue.getInstance().addTask(task, false)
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
    }

    @After
    fun tearDown() {
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
    }
}
