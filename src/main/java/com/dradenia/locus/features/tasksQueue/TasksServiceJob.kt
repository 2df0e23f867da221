package com.dradenia.locus.features.tasksQueue

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.dradenia.locus.features.tasksQueue.actions.ActionUploadStorage
import o.AppContext as AppContextHolder
import o.PrefsRegistry
import o.ContextHolder
import o.FocusTypes
import app.BaseTask
import org.greenrobot.eventbus.Subscribe
import o.ActionTask as Task
import o.TaskQueue
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Job service that resumes unfinished upload-storage tasks once the network required by
 * scheduleJob is available.
 */
class TasksServiceJob : JobService() {

    // JOB PARAMS
    private lateinit var jobParams: JobParameters

    /*******************************
     * OVERRIDEN FUNCTIONS
     */

    override fun onStartJob(params: JobParameters): Boolean {
        Logger4.d("onStartJob($params)")

        // initialize app
        ContextHolder.attach(this)

        // store job properties
        jobParams = params

        // retrieve all tasks
        val tasks = getListOfUploadTasks()
        if (tasks.isEmpty()) {
            Logger4.d("onStartJob($params), no tasks to execute")
            // Returning false tells the system no work is in progress, so the job ends here and is
            // not rescheduled.
            return false
        }

        // start bus
        EventBus.getDefault().register(this)

        // launch all tasks, fail quickly
        for (task in tasks) {
            Logger4.d("onStartJob(), task: ${task.title}, state: ${task.state}")
            task.setRestart(false)
        }

        // Returning true keeps the job alive until jobFinished is called from onEvent.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger4.d("onStopJob($params)")

        // stop everything
        TaskQueue.getInstance().stopAll(doSave = true)

        // stop bus
        unregisterBus()

        // Returning true asks the system to reschedule the job after it is stopped, since the
        // tasks were saved rather than finished.
        return true
    }

    /*******************************
     * HANDLE EVENTS FROM BUS
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(result: FocusTypes.TaskUpdateEvent) {
        Logger4.d("onEvent($result)")

        // Keep the job alive while any upload task is still waiting or running.
        val uploadTasks = getListOfUploadTasks()
        if (uploadTasks.any { it.state == BaseTask.State.WAITING || it.state == BaseTask.State.RUNNING }) {
            return
        }

        // Unregister once no upload is active, so jobFinished is called only once for this run.
        unregisterBus()

        // check if there is still some task to finish in future
        val unfinishedTasks = uploadTasks.isNotEmpty()
        // Request a reschedule while any upload task is still paused, waiting or running.
        jobFinished(jobParams, unfinishedTasks)
    }

    /*******************************
     * PRIVATE FUNCTIONS
     */

    private fun getListOfUploadTasks(): List<Task> {
        val tasks = TaskQueue.getInstance().tasksSnapshot()

        // filter only upload tasks that wasn't finished successfully yet
        return tasks
                .filterIsInstance<Task>()
                .filter {
                    Logger4.d("getListOfUploadTasks(), test: $it")
                    // Only upload-storage tasks count; failed or finished ones are ignored, so
                    // they never keep the job alive.
                    if (it.getAction() is ActionUploadStorage) {
                        it.state == BaseTask.State.PAUSED ||
                                it.state == BaseTask.State.WAITING ||
                                it.state == BaseTask.State.RUNNING
                    } else {
                        false
                    }
                }
    }

    private fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    /*******************************
     * COMPANION OBJECT
     */

    companion object {

        /**
         * Schedule job that executes waiting upload tasks once the required network is available.
         */
        fun scheduleJob() {
            val context = AppContextHolder.get()
            val componentName = ComponentName(context, TasksServiceJob::class.java)
            // Job id 2 is fixed, so scheduling again replaces the pending job instead of adding
            // another one.
            with(JobInfo.Builder(2, componentName)) {
                setPersisted(true)

                // The "only Wi-Fi" preference maps to an unmetered network.
                if (PrefsRegistry.miscUploadOverWifiOnly.value()) {
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                } else {
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                }

                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                jobScheduler.schedule(build())
            }

            Logger4.d("schedule new job")
        }
    }
}
