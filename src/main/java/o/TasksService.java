/*
 * Foreground service that works through the shared TaskQueue one task at a time, each on its own
 * low-priority worker thread. Callers request processing with notifyTaskQueueChanged, which starts
 * the service with a queue-changed intent that reaches handleTasksQueue. After a task ends, its
 * worker thread calls handleTasksQueue again, which chains the next pending task or stops the
 * service once none remain. Service start and stop are posted on the default EventBus, and
 * TaskProgress events received on the main thread update the notification's progress bar and text.
 */
package o;

import android.app.Service;
import android.content.Intent;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.content.Context;

/**
 * Service that runs queued background tasks one after another.
 */
public class TasksService extends CustomService {

    /**
     * Static flag set in onServiceCreate and cleared in onServiceDestroy, readable through
     * isRunning without a service instance.
     */
    private static boolean running;

    /**
     * Does nothing until the app context reports ready. Otherwise it sends the service an intent
     * carrying the queue-changed action.
     */
    public static void notifyTaskQueueChanged() {
        if (!AppContext.INSTANCE.isReady()) {
            return;
        }

        Context context = AppState.getContext();
        Intent intent = new Intent(context, TasksService.class);
        intent.setAction(ACTION_TASK_QUEUE_CHANGED);
        ServiceStarter.INSTANCE.start(context, intent, true);
    }

    public static boolean isRunning() {
        return running;
    }

    private static final String ACTION_TASK_QUEUE_CHANGED = "ACTION_TASK_QUEUE_CHANGED";

    private Thread workerThread;

    /**
     * Non-null while a worker runs a task, which keeps handleTasksQueue from starting a second
     * task. The worker clears it when the task ends.
     */
    private ActionTask currentTask;

    @Override
    public boolean onServiceCreate() {
        workerThread = null;
        running = true;
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FocusTypes.ServiceStarted());

        return true;
    }

    @Override
    public void onServiceDestroy() {
        running = false;
        EventBus.getDefault().post(new FocusTypes.ServiceStopped());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent) {
        // The queue is handled for the queue-changed action and also for a null intent or an empty
        // action. A non-empty action that matches no case is ignored.
        if (intent != null && StringUtils.isNotEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case ACTION_TASK_QUEUE_CHANGED:
                    handleTasksQueue();
                    break;
            }
        } else {
            Logger4.i("TasksService", "onStartCommand(" + intent + "), invalid intent");
            handleTasksQueue();
        }
        return Service.START_NOT_STICKY;
    }

    private void handleTasksQueue() {
        // Locked on the service instance because the worker threads and the start commands both
        // enter this method.
        synchronized (this) {
            Logger4.i("TasksService", "handleTasksQueue()");
            TaskQueue taskQueue = TaskQueue.getInstance();
            // Updates the queue's task list before choosing a task.
            taskQueue.updateTracks(false);

            if (this.currentTask == null) {
                ActionTask task = taskQueue.firstPendingTrack();
                if (task == null) {
                    Logger4.d("TasksService", "handleTasksQueue(), no more tasks to do");
                    finishService();
                    return;
                } else if (task.getState() == app.BaseTask.State.WAITING) {
                    startTask(task);
                } else {
                    Logger4.i("TasksService", "handleTasksQueue(), invalid task state, task:" + task);
                    return;
                }
            } else {
                Logger4.i("TasksService", " task currently running");
            }
            if (getNotification() != null) {
                // The subtext shows finished tasks over total tasks. For example, 10 tasks with 3
                // pending give "7 / 10".
                getNotification().setSubText((taskQueue.getTaskCount() - taskQueue.pendingCount()) + " / " + taskQueue.getTaskCount());
                refreshNotification();
            }
        }
    }

    private void startTask(final ActionTask task) {
        Logger4.d("TasksService", "startTask(" + task + ")");
        currentTask = task;
        workerThread = new Thread(() -> {
            task.run();
            currentTask = null;
            workerThread = null;
            Logger4.d("TasksService", "startTask(" + task + "), done");
            // A task is dropped from the queue only if it finished successfully and asks to be
            // removed on success. Any other outcome leaves it in the queue.
            if (task.getState() == app.BaseTask.State.FINISHED_SUCCESS && task.isRemoveOnSuccess()) {
                TaskQueue.getInstance().removeTask(task);
            }
            // Calling back into handleTasksQueue is what moves the queue forward. Without it, the
            // next task would wait for another start command.
            handleTasksQueue();
        });
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();
    }

    public boolean isNotificationOngoing() {
        return true;
    }

    @Override
    public Notifications.Builder createNotification() {
        return new Notifications.Builder(NotificationHelper.INSTANCE.buildTextNotification(
                this,
                serviceId(),
                NotificationHelper.INSTANCE.getChannelId(),
                "",
                getStatusText()));
    }

    @Override
    public void updateNotification(Notifications.Builder notification) {
        notification.setText(getStatusText());
    }

    private CharSequence getStatusText() {
        // local copy, the worker thread may clear the field meanwhile
        ActionTask task = currentTask;
        if (task == null) {
            return ResourceUtils.getString(com.dradenia.locus.core.R.string.initializing);
        } else {
            return task.getTitle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FocusTypes.TaskProgress event) {
        // Progress is shown only while a task is running and a notification exists.
        if (!(getNotification() == null || currentTask == null)) {
            int progress = event.getProgress().getPercent();
            // A negative percent hides the bar, zero shows an indeterminate bar, and any other
            // value fills a bar out of 100.
            if (progress < 0) {
                getNotification().setProgress(0, 0, false);
            } else if (progress == 0) {
                getNotification().setProgress(100, 0, true);
            } else {
                getNotification().setProgress(100, progress, false);
            }
            getNotification().setContentText(event.getProgress().getMessage());
            refreshNotification();
        }
    }

    @Override
    public boolean isForegroundService() {
        return true;
    }

    @Override
    public int serviceId() {
        return 111;
    }
}
