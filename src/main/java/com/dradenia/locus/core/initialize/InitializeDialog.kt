/*
 * Shows the progress of the application's init process in a dialog with one row per task, a
 * current message with a percentage, and a success or error end state. The process drives the
 * dialog through onTaskStateChanged and onTaskProgressChanged once the dialog attaches itself in
 * onStart, and it detaches in onStop. Both callbacks post to the main looper, so the process may
 * call them from any thread. Result events from EventBus and each resume re-read the process
 * state, which decides whether the dialog keeps loading, shows an error with a close button, or
 * dismisses itself. The companion decides from activity resumes when the dialog is shown or
 * removed.
 */
package com.dradenia.locus.core.initialize

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.core.R
import o.AInitTask
import app.ActivityTracker
import o.AppControl
import o.BaseActivity
import o.ClassLookup
import o.CustomActivity
import common.CustomDialog
import o.DialogUtils
import o.DrawableBuilder
import o.DisplayFormatter
import app.InitEvents
import app.InitProcess
import o.AppContext
import o.ListItemView
import o.LoadingSwitcher

import o.ErrorResult
import o.ThemeColors
import o.AppInfo
import app.UiConfig
import o.UiHandler
import o.ResourceUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Dialog to show initialization process.
 */
@SuppressLint("InflateParams")
class InitializeDialog : DialogFragmentEx() {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Reference to the init process */
    private lateinit var initProcess: InitProcess

    /** Reference for handler on UI thread */
    private val handler = Handler(Looper.getMainLooper())

    /** Main view that copes with loading animation and loading layout */
    private lateinit var loadingSwitcher: LoadingSwitcher

    /** Current loading information */
    private lateinit var tvCurrentInfo: TextView
    /** Current overall progress information */
    private lateinit var tvProgress: TextView
    /** Main progress bar information */
    private lateinit var progressBar: ProgressBar

    /** Scroll view that holds all currently initialized tasks */
    private lateinit var viewScrollTasks: ScrollView
    /** Layout with all tasks views */
    private lateinit var viewTasks: LinearLayout
    /** All tasks holders */
    private val taskViews = arrayListOf<ListItemView>()

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressLint("InflateParams")
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // get reference to app
        initProcess = (AppContext.app as MainApplication).initProcessInstance

        // inflate main view
        val view = View.inflate(context, R.layout.dialog_initialize, null)
        loadingSwitcher = LoadingSwitcher(view, R.id.view_main_container)

        // initialize all views
        view.findViewById<ViewGroup>(R.id.view_main_container).apply {
            // scroll container
            viewScrollTasks = findViewById(R.id.scroll_view_tasks)
            // The scroll view swallows every touch, so the user cannot drag it; the list moves
            // only through the fullScroll call made when a new task row is added.
            viewScrollTasks.setOnTouchListener(TouchConsumer)
            viewTasks = findViewById(R.id.linear_layout_tasks)
            // other references
            tvCurrentInfo = findViewById(R.id.text_view_current_info)
            tvProgress = findViewById(R.id.text_view_progress)
            progressBar = findViewById(R.id.progress_bar)
        }

        return CustomDialog.Builder(requireActivity(), false).apply {
            // The title is the initialization string formatted with the application name.
            setTitle(ResourceUtils.getSFormat(R.string.initialization_of_X, AppInfo.getAppName()), R.drawable.ic_addons)
            setView(view, true)
        }.create()
    }

    /**
     * The dialog attaches to the process and registers on EventBus here, and onStop undoes both,
     * so the registration stays balanced across stop and start cycles.
     */
    override fun onStart() {
        super.onStart()

        // show loading view
        loadingSwitcher.showLoading()

        // attach dialog to the init process
        initProcess.getDialogHandler()?.attachDialog(this)

        // register on EventBus
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The process may have finished while the dialog was stopped and detached, so the UI is
        // brought back in line with the current state on every resume.
        getLogTag()
    }

    override fun onStop() {
        super.onStop()

        // detach dialog from the init process
        initProcess.getDialogHandler()?.detachDialog()

        // unregister from EventBus
        EventBus.getDefault().unregister(this)
    }

    override fun isAutoDisplayEnabled(): Boolean {
        return false
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENTBUS METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InitEvents.ResultEvent) {
        // A result event only triggers the same state check as onResume; the event's own result is
        // logged and not used for the UI.
        Logger4.d(vTag, "onEvent($event), result: ${event.getResult()}, res: ${event.getRes()}")
        getLogTag()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CLASS METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Interface for callback calls
     */
    fun onTaskStateChanged(task: AInitTask) {
        // The post moves the update onto the UI thread; by the time it runs the fragment may be
        // detached, and then the update is dropped.
        handler.post {
            if (context == null) {
                Logger4.d(vTag, "onTaskStateChanged($task), invalid context")
                return@post
            }

            // find proper view
            var view = findTaskViewHolder(task)
            // Rows are created lazily: the first call for a task adds a row tagged with that task
            // and scrolls to the bottom, and later calls for the same task reuse that row.
            if (view == null) {
                // view does not exists, add
                view = ListItemView(requireContext())
                taskViews.add(view)
                view.tag = task
                viewTasks.addView(view)

                // scroll to the end
                viewScrollTasks.fullScroll(View.FOCUS_DOWN)
            }

            // update view state
            view.apply {
                setTextPrim(ResourceUtils.getS(task.titleId))

                // obtain configuration over reflection
                val configHolder = (ClassLookup.findClass('\u0000', 4, 4) as Class<*>)
                        .getField("\u0269").get(null)
                // A class is looked up, its static field is read, and a no-argument method is
                // invoked on that value to get the UiConfig; a failure is rethrown as its cause,
                // so a reflection wrapper exception is replaced by the underlying error.
                val uiConfig = try {
                    (ClassLookup.findClass('\u0000', 4, 4) as Class<*>)
                            .getMethod("\u01c3").invoke(configHolder) as UiConfig
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // In simple mode only the subtitle is shown; otherwise the task's elapsed time,
                // formatted dynamically, is appended in parentheses.
                setTextSec(if (uiConfig.isSimpleMode()) {
                    task.subTitle
                } else {
                    "${task.subTitle} (${DisplayFormatter.formatDuration(task.elapsedTime, DisplayFormatter.TimeFormat.DYNAMIC)})"
                })
                // A null result means the task is still running and gets the accent-tinted arrow;
                // code 10600 gets the OK icon and any other code the warning icon, both
                // neutral-tinted.
                if (task.result == null) {
                    // show loading status
                    setIcon(DrawableBuilder.create(
                            R.drawable.ic_arrow_simple_right)
                            .tint(ThemeColors.getAccent()).build())
                } else if (task.result?.code == 10600) {
                    // show OK icon
                    setIcon(DrawableBuilder.create(
                            R.drawable.ic_ok)
                            .tint(ThemeColors.getNeutral()).build())
                } else {
                    // show warning/error icon
                    setIcon(DrawableBuilder.create(
                            R.drawable.ic_warning)
                            .tint(ThemeColors.getNeutral()).build())
                }
            }
        }
    }

    /**
     * Linear search over the rows, comparing each row's tag with equals; every row gets its task
     * as a tag when it is created, so the cast holds for all rows added here.
     */
    private fun findTaskViewHolder(task: AInitTask): ListItemView? {
        for (view in taskViews) {
            if (view.tag as AInitTask == task) {
                return view
            }
        }
        return null
    }

    /**
     * Interface for callback calls
     */
    fun onTaskProgressChanged(msg: CharSequence, progress: Int) {
        // Only the texts are updated, for example progress 42 becomes "42 %"; unlike
        // onTaskStateChanged, there is no check for a missing context.
        handler.post {
            tvCurrentInfo.text = msg
            tvProgress.text = "$progress %"
        }
    }

    /**
     * Maps the process state to the dialog: a failure shows the error, a finished or
     * not-yet-started process closes the dialog, and a running one keeps the loading view.
     */
    private fun getLogTag() {
        when (initProcess.getState()) {
            InitProcess.State.FINISHED_FAIL -> {
                Logger4.d(vTag, "onResume(), finished fail: ${initProcess.getResult()}")
                showLoadingError(initProcess.getResult())
            }

            InitProcess.State.FINISHED_OK -> {
                Logger4.d(vTag, "onResume(), already finished")
                // State-loss-tolerant dismissal allows this call even after the host has saved its
                // state, for example when an event arrives late.
                dismissAllowingStateLoss()
            }

            InitProcess.State.NO_STATE -> {
                Logger4.d(vTag, "onResume(), process not yet started")
                dismissAllowingStateLoss()
            }

            InitProcess.State.RUNNING -> {
                Logger4.d(vTag, "onResume(), still running")
                loadingSwitcher.showLoading()
            }
        }
    }

    /**
     * A null error falls back to the generic unknown-problem text; in both cases a negative button
     * is added that exits the application through the hosting activity.
     */
    private fun showLoadingError(error: ErrorResult?) {
        if (error == null) {
            loadingSwitcher.showErrorText(ResourceUtils.getS(R.string.unknown_problem))
        } else {
            loadingSwitcher.showError(error)
        }
        // show exit button
        loadingSwitcher.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getS(R.string.close)) {
            (activity as CustomActivity).let { activity ->
                AppControl.exit(activity)
            }
            true
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    companion object {

        /**
         * Show dialog over the current activity.
         */
        fun showIfNeeded() {
            // A missing current activity is passed on as null, and showDialog stops there.
            ActivityTracker.currentActivity().let {
                showDialog(it)
            }
        }

        /**
         * Show fragment
         * @param act activity to bind with dialog
         */
        private fun showDialog(act: BaseActivity?) {
            // ensure that activity is not destroyed
            if (act == null) {
                Logger4.d(vTag, "show(), no activity exists")
                return
            }

            // check if dialog exists
            if (DialogUtils.find(act, "INITIALIZE_DIALOG") != null) {
                Logger4.d(vTag, "show(), dialog already exists")
                return
            }

            // create new dialog and show on UI thread (manually)
            Logger4.d(vTag, "show(), display new dialog, act:$act")
            // The dialog is built and shown on the UI thread, so this method can be called from a
            // background thread.
            UiHandler.runOnUi {
                // create dialog
                val dialog = InitializeDialog()

                // show dialog
                DialogUtils.show(dialog, act, "INITIALIZE_DIALOG")
            }
        }

        /**
         * Called on each activity resume so the dialog follows the process across activities.
         */
        fun onActivityResume(act: BaseActivity) {
            // get reference to application and check if it's ready
            val app = AppContext.app as MainApplication
            // Before the application holds an init process there is no state to act on, so nothing
            // is shown or dismissed.
            if (!app.hasInitProcess()) {
                Logger4.d(vTag, "onActivityResume(), initProcess not yet ready")
                return
            }

            // get current state
            val initProcess = app.initProcessInstance
            Logger4.d(vTag, "onActivityResume(), act: $act, state: ${initProcess.getState()}, " +
                    "need dialog: ${initProcess.isDialogNeeded()}")

            // A process that finished OK or has not started has nothing to show, so any leftover
            // dialog is removed. A failure always shows the dialog so the error is visible; a
            // running process shows it only when the process asks for it. Example: a running
            // process with isDialogNeeded false shows nothing here.
            if (initProcess.getState() == InitProcess.State.NO_STATE ||
                initProcess.getState() == InitProcess.State.FINISHED_OK) {
                // hide loading fragment
                val oldDialog = DialogUtils.find(act, "INITIALIZE_DIALOG")
                oldDialog?.dismiss()
            } else if (initProcess.getState() == InitProcess.State.FINISHED_FAIL ||
                    initProcess.isDialogNeeded()) {
                showDialog(act)
            }
        }
    }
}

/** Debug tag. */
private const val vTag = "InitializeDialog"
