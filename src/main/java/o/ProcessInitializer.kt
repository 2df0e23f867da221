package o

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.concurrent.thread
import app.Logger4

/**
 * Class responsible for initialization process an all backend components.
 */
class ProcessInitializer {

    /**
     * Possible initialization state.
     */
    enum class State {
        /**
         * NO_STATE is the only state from which start() runs tasks; both FINISHED states are
         * final.
         */
        NO_STATE,
        RUNNING,
        FINISHED_OK,
        FINISHED_FAIL;
    }

    /**
     * Tag for logging purpose.
     */
    private val tag = "InitializeProcess"

    /**
     * List of tasks to be performed, sorted by order before execution.
     */
    private val tasks = mutableListOf<InitTask>()

    /**
     * Worker thread where initialization process runs.
     */
    private var worker: Thread? = null

    /**
     * Object holding progress status data.
     */
    private var currentProgress: Progress? = null

    /**
     * Current running task.
     */
    private var currentTask: InitTask? = null

    /**
     * State of initialize process.
     */
    private val stateHolder = MutableStateFlow(State.NO_STATE)

    // PUBLIC API

    /**
     * Initialization state..
     */
    val state = stateHolder.asStateFlow()

    /**
     * Get current progress of initialization.
     */
    val progress: Progress?
        get() = currentProgress

    // INITIALIZATION TASKS

    /**
     * Add task to list. List is sorted on [start] method where
     * execution is started
     *
     * @param task instance of task to add
     */
    fun addTask(task: InitTask) {
        // Insertion order does not matter; tasks are sorted by order() when they run, and sortedBy
        // is stable, so tasks with equal order keep insertion order.
        tasks.add(task)
    }

    /**
     * Optional error result if initialization failed.
     */
    fun errorResult(): ErrorResult? {
        // Only a failed run has an error to report; the failed task stays in currentTask because
        // the loop breaks before clearing it.
        return if (stateHolder.value == State.FINISHED_FAIL) {
            currentTask?.error()
        } else null
    }

    /**
     * Start whole initialization process. All listeners will be notified
     * via [ProgressListener] about state of initialization.
     */
    fun start() {
        when (stateHolder.value) {
            // Only the first call starts the run; once RUNNING or finished, later calls only log a
            // warning, so a failed initialization is never retried here.
            State.NO_STATE -> {
                // reset status
                AppState.setStatus(AppState.INITIALIZING_SECONDARY)

                // set flag to prevent concurrent calls
                stateHolder.value = State.RUNNING

                // prepare progress instance
                val progress = Progress(
                    100.0f / tasks.sumBy { it.priority().time }
                )
                // stepSize turns task weights into percent. For example, LOW, MEDIUM and HIGH
                // weigh 1 + 2 + 5 = 8, so stepSize is 12.5. With no tasks the float division by
                // zero gives Infinity rather than throwing.
                currentProgress = progress

                // start worker thread
                worker = thread {
                    // Tasks run in order on this single worker thread; start() returns at once.
                    runTasks(progress)
                }
            }
            else -> {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(config, null), "process(), initialization already started")
                }
            }
        }
    }

    private fun runTasks(progress: Progress) {
        // sort based on order
        for (task in tasks.sortedBy { it.order() }) {
            // create and call
            currentTask = task

            LogWriter.get().log("$tag, process(), started: $task")
            // Registering the task before it runs sets the progress slice that its own update()
            // calls interpolate within.
            progress.addTask(task)
            val result = task.run(progress)

            // reflective call chain, its result is not used
            val holder = (ClassResolver.resolve(
                14 - ExpandableListView.getPackedPositionType(0L),
                View.resolveSize(0, 0).toChar(),
                TextUtils.getOffsetAfter("", 0) + 35
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val instance = try {
                (ClassResolver.resolve(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 14,
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    KeyEvent.getDeadChar(0, 0) + 35
                ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                (ClassResolver.resolve(
                    Color.blue(0) + 12,
                    (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 53180).toChar(),
                    9 - Color.argb(0, 0, 0, 0)
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(instance) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // result code 10600 marks successfully finished task
            if (result.code == 10600) {
                // Clearing currentTask marks the task as succeeded; the check after the loop
                // relies on it.
                currentTask = null
                progress.notifyLatestTask()
                LogWriter.get().log("$tag, process(), finished: $task")
            } else {
                // error in processing
                stateHolder.value = State.FINISHED_FAIL
                progress.notifyLatestTask()
                // Remaining tasks are skipped, and currentTask keeps the failed task for
                // errorResult() and the recorded error.
                break
            }
        }

        // everything finished -> ok
        if (currentTask == null) {
            // Reached when every task returned 10600, and also when there were no tasks.
            stateHolder.value = State.FINISHED_OK
        }

        // check and record finish status
        AppCore.get().sink().record(stateHolder.value, currentTask?.error())

        // clean up
        worker = null
    }

    /**
     * Class for bounding initialization progress status.
     */
    class Progress(private val stepSize: Float) {

        /**
         * List of all started tasks.
         */
        private val completed = mutableListOf<InitTask>()

        /**
         * Current progress message.
         */
        private var message: CharSequence = ""

        /**
         * Current progress percent.
         */
        private var current = 0.0f

        /**
         * Accumulated progress [0, 100].
         */
        private var accumulated = 0.0f

        /**
         * Progress value at start of current task processing.
         */
        private var startValue = 0.0f

        /**
         * Listener for progress status updates.
         */
        private var listener: ProgressListener? = null

        /**
         * Get current progress.
         */
        val percent: Float
            get() = current

        /**
         * Add task to accumulated progress counting.
         *
         * @param task new instance of [InitTask] to be processed.
         */
        fun addTask(task: InitTask) {
            synchronized(this) {
                // add task
                completed.add(task)
                // Listener calls happen while holding the lock, so they are ordered with listen()
                // replays.
                listener?.onTask(task)

                // calculate accumulated time
                startValue = if (accumulated == 0.0f) 0.0f else accumulated
                // The task's slice is its weight times stepSize. With stepSize 12.5, a HIGH task
                // moves accumulated from 25 to 87.5.
                accumulated += (task.priority().time * stepSize)

                // calculate current value
                initializing(0)
            }
        }

        /**
         * Notify listener about latest task and accumulated progress.
         */
        fun notifyLatestTask() {
            synchronized(this) {
                // check if we have any last task
                if (completed.size > 0) {
                    update("", 100)
                    listener?.onTask(completed.last())
                }
            }
        }

        /**
         * Notify listener about "Initializing" message.
         *
         * @param percent current percent value
         */
        fun initializing(percent: Int) {
            // With percent 0, current drops to startValue, the beginning of the current task's
            // slice.
            update(ResourceUtils.getString(R.string.initializing), percent)
        }

        /**
         * Notify listener about new update.
         *
         * @param message current task message
         * @param percent current percent value
         */
        fun update(message: CharSequence, percent: Int) {
            this.message = message
            // Maps a 0–100 percent within the task onto its slice. With startValue 25, accumulated
            // 87.5 and percent 40: 25 + 62.5 * 0.4 = 50.
            this.current = startValue + (accumulated - startValue) * percent / 100.0f
            listener?.onProgress(message, current.toInt())
        }

        /**
         * Start listening to status of initialization.
         *
         * @param listener instance of listener to be notified
         */
        fun listen(listener: ProgressListener) {
            // Under the lock, a late listener gets every started task and the current progress
            // before any new task can be added.
            synchronized(this) {
                // set new listener
                this.listener = listener

                // call for all previously started tasks
                completed.forEach {
                    listener.onTask(it)
                }

                // notify about current progress
                listener.onProgress(message, current.toInt())
            }
        }

        /**
         * Stop listening to initialization process status.
         */
        fun stopListening() {
            listener = null
        }
    }

    /**
     * Class for bounding progress of initialization of single task
     * inside initializer.
     *
     */
    interface ProgressListener {
        /**
         * Information about currently running task.
         * @param task task being running
         */
        fun onTask(task: InitTask)

        /**
         * Overall progress of initialization.
         * @param message current task message
         * @param percent percent progress [0 ,100]
         */
        fun onProgress(message: CharSequence, percent: Int)
    }

    /**
     * Task priorities, with associated time needed to perform given task.
     * Items sorted from lower time (= faster task) to higher time.
     */
    enum class Priority(val time: Int) {
        /**
         * time is a relative weight; a task's share of the bar is time divided by the sum of all
         * task times.
         */
        LOW(1),
        MEDIUM(2),
        HIGH(5),
        CRITICAL(10)
    }

}
