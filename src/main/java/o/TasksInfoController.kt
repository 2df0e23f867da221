/*
 * Drives the floating tasks indicator inside a FrameLayout: a FabProgressView button and a counter
 * image. It is created only through initialize, which returns null when the container view is
 * missing. The constructor subscribes to EventBus and every task event re-runs updateState on the
 * main thread, which decides visibility from the configured mode and the task counts. updateState
 * then sets progress and, only when the first running task's icon, colour or the task count
 * changed, rebuilds the icon, tint and counter. unregister must be called when the controller is
 * discarded, since the constructor registered it.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode

class TasksInfoController private constructor(flTasks: FrameLayout, private val baseVisibility: Int) {

    /**
     * Common layout used by this object.
     */
    private val layout: FrameLayout

    /**
     * Progress view.
     */
    private val fabProgress: FabProgressView

    /**
     * Counter for tasks.
     */
    private val imageViewCounter: ImageView

    init {
        // prepare base layout
        layout = flTasks
        fabProgress = layout.findViewById(R.id.fab_progress)
        // Clicking the button launches action 10064L on the main screen of the main activity.
        fabProgress.setOnClickListener {
            ActionLauncher.performAction(
                10064L, ActivityProvider.getMainActivity(), screen = ScreenType.SCREEN_MAIN,
            )
        }
        imageViewCounter = layout.findViewById(R.id.image_view_counter)

        // initialize view
        EventBus.getDefault().register(this)
        updateState(null)
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Added, Removed, Started and Finished pass null, so in progress mode they hide the view; only
     * Updated can show it there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaskEvent.Added) {
        updateState(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaskEvent.Removed) {
        updateState(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaskEvent.Started) {
        updateState(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaskEvent.Updated) {
        updateState(event.getTask())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaskEvent.Finished) {
        updateState(null)
    }

    /**
     * Perform visibility and color update of layout.
     */
    private fun updateState(focusable: Task?) {
        // collect basic info
        val runningTasks = TaskManager.getInstance().getRunningTasks()
        val mode = baseVisibility
        val isVisible = when {
            // Modes are matched against integer resources; an unrecognised mode falls to else and
            // always hides the view.
            mode == ResourceUtils.getInteger(R.integer.VALUE_TASKS_NOTIFY_INFO_MODE_ALL) -> {
                TaskManager.getInstance().getTasksCount() != 0
            }
            mode == ResourceUtils.getInteger(R.integer.VALUE_TASKS_NOTIFY_INFO_MODE_URGENT) -> {
                TaskManager.getInstance().getUrgentTasksCount() != 0
            }
            mode == ResourceUtils.getInteger(R.integer.VALUE_TASKS_NOTIFY_INFO_MODE_PROGRESS) && focusable is ProgressTask -> {
                // in progress mode, only an update of a task with progress shows the view
                true
            }
            else -> {
                false
            }
        }

        // check for running tasks
        if (isVisible && runningTasks.isNotEmpty()) {
            // set initial progress
            if (focusable != null && focusable is ProgressTask) {
                fabProgress.setProgress(focusable.getProgress())
            } else {
                // Without a ProgressTask the progress is set to -1.
                fabProgress.setProgress(-1)
            }

            // update tag
            val baseTask = runningTasks[0].getState()
            // Total task count, not the running count, is shown in the counter and made part of
            // the tag.
            val lastGroupId = TaskManager.getInstance().getTasksCount()
            // Example tag with three tasks: "3|<icon>|<color>", taken from the first running
            // task's state.
            val fabTag = lastGroupId.toString() +
                    "|" + baseTask.getIcon() + "|" + baseTask.getColor()
            val fab = fabProgress.getFab()
            // Comparing tags skips redrawing the icon, tint and counter when nothing they depend
            // on changed.
            if (fab.tag == null || fab.tag != fabTag) {
                fab.tag = fabTag

                // set main icon
                val icon = IconFactory.create(baseTask.getIcon())
                    .withStyle(IconStyle.DEFAULT).toDrawable()
                fab.setImageDrawable(icon)

                // update tint color
                TintUtils.setTint(fab, baseTask.getColor())

                // update counter
                val counterIcon = CounterIcon(lastGroupId.toString())
                    .toBitmap(IconStyle.DEFAULT)
                imageViewCounter.setImageBitmap(counterIcon)
            }

            // update visibility
            Views.show(layout)
            Views.show(fabProgress)
            Views.show(imageViewCounter)
        } else {
            // hide UI
            Views.hide(layout)
            Views.hide(fabProgress)
            Views.hide(imageViewCounter)
        }
    }

    companion object {

        /**
         * JvmOverloads lets Java callers omit mode, which then comes from the
         * param_tasks_notify_info_mode resource.
         */
        @JvmOverloads
        fun initialize(
            activity: MainActivity,
            mode: Int = ResourceUtils.getInteger(R.integer.param_tasks_notify_info_mode)
        ): TasksInfoController? {
            // get main layout container
            val layout = activity.findViewById<View>(R.id.relative_layout_tasks) as FrameLayout?
            if (layout == null) {
                Logger.log(
                    "initialize($activity), unable to locate correct view",
                )
                // No controller is built and no EventBus registration happens when the container
                // is missing.
                return null
            }

            // prepare result
            return TasksInfoController(layout, mode)
        }
    }
}
