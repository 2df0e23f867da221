package o

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.dradenia.android.library.core.R
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import app.Logger4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Dialog used to manage initialization process.
 */
class InitializeDialog : BaseDialogFragment(), TaskProcess.Listener {

    private lateinit var process: TaskProcess

    // Views
    private lateinit var currentInfoView: TextView
    private lateinit var taskPanel: TaskPanel

    private lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tasksScroll: ScrollView
    private lateinit var tasksLayout: LinearLayout

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds one row per distinct TaskStatus, in order of first report. findRow searches it
     * linearly, and rows are only ever added here, so it grows with the number of distinct tasks
     * for the life of this fragment instance.
     */
    private val taskRows = ArrayList<TaskRowView>()

    /**
     * Assigns process and every lateinit view field. onStart, onResume and the posted callbacks
     * all read these fields, so none of them may run before this method.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        process = AppCore.getInstance().getProcessManager().getProcess()

        // create main view
        val view = View.inflate(getContextOrNull(), R.layout.dialog_initialize, null)
        taskPanel = TaskPanel(view, R.id.view_main_container)
        val mainContainer = view.findViewById<ViewGroup>(R.id.view_main_container)
        tasksScroll = mainContainer.findViewById<ScrollView>(R.id.scroll_view_tasks).apply {
            // consume all touches, list is not scrollable by the user
            setOnTouchListener { _, _ -> true }
        }
        tasksLayout = mainContainer.findViewById(R.id.linear_layout_tasks)
        currentInfoView = mainContainer.findViewById(R.id.text_view_current_info)
        progressText = mainContainer.findViewById(R.id.text_view_progress)
        progressBar = mainContainer.findViewById(R.id.progress_bar)

        val dialog = AppDialog.Builder(getHostActivity(), false)
        dialog.setTitle(
            TextHelper.getString(R.string.initialization_of_X, AppInfo.getAppName()),
            R.drawable.ic_info_outline
        )
        dialog.setView(view, true)

        return dialog.create()
    }

    /**
     * Resets the panel, then attaches this dialog as the flow's listener and registers for bus
     * events. onStop undoes both steps, which keeps the EventBus register and unregister calls
     * paired across repeated start and stop cycles.
     */
    override fun onStart() {
        super.onStart()
        taskPanel.reset()
        process.getProcessFlow()?.attach(this)
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the process state every time the dialog becomes visible again. The process may
        // have finished, or failed, while the dialog was stopped and not listening.
        onResumeState()
    }

    override fun onStop() {
        super.onStop()
        process.getProcessFlow()?.stop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The process can report from any thread. Posting to the main looper makes every row update
     * run on the UI thread.
     */
    override fun onTaskStateChanged(task: TaskStatus) {
        mainHandler.post {
            showTaskRow(task)
        }
    }

    /**
     * Run update of UI based on provided status update
     * @param task status for update
     */
    private fun showTaskRow(task: TaskStatus) {
        // A posted block may run after the fragment has lost its context. In that case the update
        // is only logged and dropped, which also keeps requireContext below from throwing.
        if (getContextOrNull() == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "onTaskStateChanged($task), invalid context"
                )
            }
            return
        }
        // Reuses the row for an equal status. Otherwise it appends a new row and scrolls to the
        // bottom, because the user cannot scroll the list and would not see the newest task.
        var row = findRow(task)
        if (row == null) {
            row = TaskRowView(requireContext())
            taskRows.add(row)
            row.tag = task
            tasksLayout.addView(row)
            tasksScroll.fullScroll(View.FOCUS_DOWN)
        }
        // The title is refreshed on every update, not only when the row is created.
        row.textPrim = task.getTitle()
        // resolve flag over reflection
        val complexToFloat = TypedValue.complexToFloat(0)
        // Loads a class through ClassLocator and reads one of its static fields with a null
        // receiver. The result serves as the receiver for the next reflective call.
        val holder = (ClassLocator.find(
            14 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
            View.MeasureSpec.getSize(0).toChar(),
            35 - TextUtils.indexOf("", "", 0, 0)
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // Calls a no-argument method named write on holder. Reflection wraps failures of the
        // invoked method, so the underlying cause is rethrown when one exists.
        val target = try {
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            (ClassLocator.find(
                14 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                TextUtils.getTrimmedLength("").toChar(),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 35
            ) as Class<*>).getMethod("write").invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Makes a second reflective call on target and casts the result to Boolean. That flag
        // decides whether the task's value is shown next to its info text.
        val plainInfo = try {
            val length = PointF.length(0.0f, 0.0f)
            (ClassLocator.find(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 12,
                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 53181).toChar(),
                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 9
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(target) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // set current state
        row.textSec = if (plainInfo) {
            task.getInfo()
        } else {
            "${task.getInfo()} (${ValueFormatter.format(task.getValue(), ValueFormatter.Mode.DYNAMIC)})"
        }
        // set icon
        if (task.getError() == null) {
            row.icon = IconSource.create(R.drawable.ic_arrow_simple_right)
                .withColor(ThemeColors.getInactive()).build()
        } else if (task.getError()?.getCode() == 10600) {
            row.icon = IconSource.create(R.drawable.ic_ok)
                .withColor(ThemeColors.getActive()).build()
        } else {
            row.icon = IconSource.create(R.drawable.ic_warning)
                .withColor(ThemeColors.getActive()).build()
        }
    }


    /**
     * Matching uses TaskStatus equality. Every row in taskRows gets its tag in showTaskRow before
     * it is added, so the non-null assertion holds for these rows.
     */
    private fun findRow(task: TaskStatus): TaskRowView? {
        for (row in taskRows) {
            if ((row.tag!! as TaskStatus) == task) {
                return row
            }
        }
        return null
    }

    /**
     * Like onTaskStateChanged, this posts the update so the text views are changed on the main
     * thread.
     */
    override fun onProgress(sequence: CharSequence, i: Int) {
        mainHandler.post {
            updateProgress(sequence, i)
        }
    }

    /**
     * The number is shown as a percentage label, so 45 becomes "45 %". Only the two text views are
     * changed here.
     */
    private fun updateProgress(sequence: CharSequence, i: Int) {
        currentInfoView.text = sequence
        progressText.text = "$i %"
    }

    /**
     * Check state and take action according to current state.
     */
    private fun onResumeState() {
        // This is reached from onResume and from onEvent. The cast throws if the status value is
        // not a TaskProcess.State. NO_STATE and FINISHED_OK close the dialog, RUNNING resets the
        // panel, and FINISHED_FAIL shows the error.
        when (process.getStatus().getValue() as TaskProcess.State) {
            // initialization not started
            TaskProcess.State.NO_STATE -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "onResume(), process not yet started"
                    )
                }
                closeDialog()
            }

            // running initialization
            TaskProcess.State.RUNNING -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "onResume(), still running"
                    )
                }
                taskPanel.reset()
            }

            // initialization already finished
            TaskProcess.State.FINISHED_OK -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "onResume(), already finished"
                    )
                }
                closeDialog()
            }

            // failed to init package
            TaskProcess.State.FINISHED_FAIL -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "onResume(), finished fail: ${process.getError()}"
                    )
                }

                // show info dialog that something went wrong
                showResult(process.getError())
            }

            // in all other states, do nothing
            else -> {
            }
        }
    }

    /**
     * A null error falls back to a generic unknown-problem message. The close button then finishes
     * the app through its app control, using the host activity cast to ActionState. The non-null
     * assertion throws if the fragment is no longer attached.
     */
    private fun showResult(err: ErrorResult?) {
        // inform user about initialization issue
        if (err == null) {
            taskPanel.showMessage(UiText.Resource(R.string.unknown_problem))
        } else {
            taskPanel.showError(err)
        }

        // set close button
        val script = taskPanel.getDialog()
        // The listener returns true after finishing the app. Since the dialog is not cancelable,
        // this button is the only exit that showResult adds.
        script.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.close) {
            val end = getHostActivity()!! as ActionState
            AppCore.getInstance().getAppControl().finish(end)
            true
        }
    }

    /**
     * Delivery on the main thread lets onResumeState touch views directly. Only the
     * INITIALIZED_SECONDARY state triggers a re-check, and every other state change is just
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppEvents.StateChanged) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }

        // check initialized state
        if (event.getState() == AppState.INITIALIZED_SECONDARY) {
            onResumeState()
        }
    }

    /**
     * Back presses and outside touches cannot dismiss the dialog. It closes through closeDialog or
     * through the close button set in showResult.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    companion object {

        const val MAX_TASK_ROWS = 8

        /**
         * Show initialization dialog to the user, if it is not displayed yet.
         *
         * @param end       main application activity
         */
        private fun show(end: ActionState?) {
            // sanity check
            if (end == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "show(), no activity exists"
                    )
                }
                return
            }

            // check if already exists
            if (DialogHolder.find(end, "INITIALIZE_DIALOG") != null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logger, null),
                        "show(), dialog already exists"
                    )
                }
                return
            }

            // start initialization dialog
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "show(), display new dialog, act:$end"
                )
            }
            // The new dialog is handed to DialogHolder under the shared tag inside a
            // ProcessStarter.start block.
            ProcessStarter.start {
                DialogHolder.show(
                    InitializeDialog(), end,
                    "INITIALIZE_DIALOG"
                )
            }
        }

        /**
         * Check situation when activity is resumed.
         * @param end given activity
         */
        fun onActivityResume(end: ActionState) {
            val process = AppCore.getInstance().getProcessManager().getProcess()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "onActivityResume(), act: $end, state: ${process.getStatus().getValue()}"
                )
            }

            // check init process
            if (
                process.getStatus().getValue() == TaskProcess.State.NO_STATE
                || process.getStatus().getValue() == TaskProcess.State.FINISHED_OK
            ) {
                // find may return null when no dialog is present, so the dismiss call is skipped
                // safely in that case.
                val d = DialogHolder.find(end, "INITIALIZE_DIALOG")
                d?.dismiss()
                return
            }

            // just show new init dialog
            show(end)
        }
    }
}
