/*
 * Builds queue tasks that carry a progress action, handles clicks on a task's action, and binds
 * task state and store items to buttons and progress views. Four factory methods create an
 * ActionTask, give it a title, subtitle and icon, and attach one action object. actionClassFor
 * maps a stored numeric id back to its action class. handleTaskAction reads the task's action
 * string and either runs a numbered internal action or opens it as a URL, then may remove the task
 * from the queue. The bind methods map a task's State, or a store item's kind, to labels, icons
 * and click handlers, and the store-item handlers report their outcome through the takeAction
 * callback.
 */
package o

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadHgt
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadStore
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import com.dradenia.locus.features.tasksQueue.actions.ActionLocusActions
import com.dradenia.locus.features.tasksQueue.actions.ActionUploadStorage
import java.io.File
import app.Logger4
import app.BaseTask as Task
import app.BaseTask.State as TaskState
import o.ActionTask as TaskInfo
import o.BaseProgressElement as TaskAction
import o.IconFactory as IconTinter
import o.Dialogs as DialogShower
import o.TaskQueue as TaskManager
import o.RemoveReason as RemoveMode
import o.TasksService as TaskService
import o.InfoTask as TaskRequest
import o.ActivityProvider as CurrentActivity
import o.PermissionCallback as ResultCallback
import o.PermissionResult as CheckResult
import o.UiHandler as DelayedRunner

object TaskActions {

    /**
     * Lookup goes by the explicit id, not by declaration order, so TRACK_EXPORT (3) listed after
     * LOCUS_ACTIONS (4) is harmless; ids must stay unique because the first match wins.
     */
    private enum class ActionType(val id: Int, val actionClass: Class<out TaskAction>?) {
        UNDEFINED(0, null),
        DOWNLOAD_HGT(1, ActionDownloadHgt::class.java),
        DOWNLOAD_STORE(2, ActionDownloadStore::class.java),
        LOCUS_ACTIONS(4, ActionLocusActions::class.java),
        TRACK_EXPORT(3, ActionExportTrack::class.java),
        UPLOAD_TO_STORAGE(5, ActionUploadStorage::class.java)
    }

    fun actionClassFor(id: Int): Class<out TaskAction>? {
        // Linear search over the enum; an id of 0 gives UNDEFINED's null class, and an unknown id
        // gives null too. For example, actionClassFor(3) returns ActionExportTrack's class.
        return ActionType.values().firstOrNull { it.id == id }?.actionClass
    }

    /**
     * The title comes from the store item and the subtitle is a fixed string resource; the item
     * and version both go to the action, which does the downloading.
     */
    fun downloadStoreTask(reader: StoreItem, style: StoreItemVersion): Task {
        return TaskInfo().apply {
            title = reader.title()
            subtitle = ResourceUtils.get(R.string.notify_center_task_downloading_store)
            iconRes = R.drawable.ic_download
            setAction(ActionDownloadStore(reader, style))
        }
    }

    fun locusActionTask(actionName: String): Task {
        return TaskInfo().apply {
            // updateTask fills in the task's text from the file name taken from actionName, while
            // the action itself receives the full actionName.
            ActionLocusActions.updateTask(this, FileUtils2.getFileName(actionName))
            iconRes = R.drawable.ic_download
            setAction(ActionLocusActions(actionName))
        }
    }

    /**
     * fileList is only display text shown as the subtitle; the download itself is driven by
     * hgtFiles.
     */
    fun downloadHgtTask(fileList: String, hgtFiles: List<HgtFileArea>): Task {
        return TaskInfo().apply {
            title = ResourceUtils.get(R.string.notify_center_task_hgt_download)
            subtitle = fileList
            iconRes = R.drawable.ic_download
            setAction(ActionDownloadHgt(hgtFiles))
        }
    }

    fun uploadTask(
        title: String,
        fileList: List<LocalFile>,
        taskOutput: StorageEntry,
        backupUID: String,
        isSmallSizeEnabled: Boolean = false,
        isBackupNotChangedFilesEnabled: Boolean = false
    ): TaskInfo {
        return TaskInfo().apply {
            this.title = title
            // fileList must hold at least one entry: the subtitle names its first file, and an
            // empty list throws IndexOutOfBoundsException before the action is attached. The size
            // shown comes from taskOutput, not from the listed files.
            subtitle = ResourceUtils.format(
                R.string.backup_content_notify_desc_X,
                fileList[0].file().name,
                SizeFormatter.format(taskOutput.totalSize())
            )
            iconRes = R.drawable.ic_update
            setAction(ActionUploadStorage(
                taskOutput,
                backupUID,
                fileList,
                isSmallSizeEnabled,
                isBackupNotChangedFilesEnabled
            ))
        }
    }

    fun handleTaskAction(task: TaskRequest?) {
        // Returns before any analytics event is logged, so invalid clicks leave no tracking trace.
        if (task == null || !task.hasAction()) {
            Logger4.w("doActionTaskInfoButton($task), invalid task")
            return
        }

        // The request must also be a BaseTask; otherwise this cast throws ClassCastException.
        val focusable = task as Task
        AnalyticsTracker.logNotificationAction(NotificationItem(focusable.taskId))

        val actionString = task.actionString()
        // "action:" is seven characters, so substring(7) leaves just the number; "action:2"
        // becomes "2" and opens the updates dialog. Any other string is treated as a URL, gets UTM
        // parameters appended and is opened in the current activity, which must not be null.
        if (actionString.startsWith("action:")) {
            handleActionString(actionString.substring(7))
        } else {
            IntentHelper.openUrl(
                CurrentActivity.currentActivity()!!,
                com.dradenia.locus.core.MainApplication.appendUtmParams(task.actionString())
            )
        }

        // Removal runs only after the action has been dispatched; the service is notified only
        // when this removal leaves the queue empty.
        if (task.isFinishAfterAction) {
            TaskManager.getInstance().removeTask(focusable, RemoveMode.AFTER_CLICK)
            if (TaskManager.getInstance().getTaskCount() == 0) {
                TaskService.notifyTaskQueueChanged()
            }
        }
    }

    private fun handleActionString(string: String) {
        // Whatever the parse returns, any value other than 1, 2 or 3 falls through to the warning
        // branch.
        val number = NumberParser.parseInt(string)
        when (number) {
            1 -> {
                // Observes with a FRESH load mode and opens the screen only on success; errors are
                // ignored, so a failure gives the user no feedback.
                AppSettings.observe(
                    0,
                    callback = object : ResultCallback<CheckResult> {
                        override fun onGranted(param: CheckResult) {
                            ScreenNavigator.open(
                                CurrentActivity.currentActivity()!!,
                                ScreenRequest.create(
                                    1,
                                    20
                                )
                            )
                        }

                        override fun onError(error: ErrorResult) {}
                    },
                    loadMode = AppSettings.LoadMode.FRESH
                )
            }
            2 -> {
                // With a logged-in user the updates dialog is shown at once; otherwise only the
                // observe call is started, with callbacks that ignore both outcomes.
                if (AppSettings.getLoggedUser() != null) {
                    DialogShower.show(
                        com.dradenia.locus.features.store.updates.CheckForUpdatesDialog(),
                        CurrentActivity.currentActivity()!!,
                        "DIALOG_UPDATES"
                    )
                } else {
                    AppSettings.observe(0, callback = object : ResultCallback<CheckResult> {
                        override fun onGranted(param: CheckResult) {}
                        override fun onError(error: ErrorResult) {}
                    })
                }
            }
            3 -> {
                // Shows a bundled HTML asset in a fullscreen web view dialog with zoom buttons
                // turned off.
                val fragment = WebViewFragment()
                val arguments = WebViewFragment.titleUrlArgs(
                    "Beta version",
                    "file:///android_asset/announcement_beta_version.html"
                )
                arguments.putString(
                    "KEY_DISPLAY_STYLE",
                    BaseDialogFragment.DisplayMode.FULLSCREEN.name
                )
                arguments.putBoolean("allowZoomButtons", false)
                fragment.arguments = arguments
                DialogShower.show(
                    fragment,
                    CurrentActivity.currentActivity()!!,
                    "DIALOG_TAG_MY_HISTORY"
                )
            }
            else -> {
                Logger4.w("doActionTaskInfoAction($string), not handled")
            }
        }
    }

    /**
     * Tasks that are not ActionTask instances never count, whatever they do.
     */
    fun isDownloadStoreTask(task: Task): Boolean {
        if (task !is TaskInfo) {
            return false
        }
        return task.getAction() is ActionDownloadStore
    }

    fun bindButton(task: TaskInfo, taskButton: ImageButton) {
        // RUNNING and WAITING both show a pause icon that stops the task; PAUSED shows an
        // accent-tinted play icon and FINISHED_FAILED a refresh icon, and both of those mark the
        // task for restart. Any other state hides the button. Each bind replaces the listener set
        // by an earlier bind.
        when (task.state) {
            TaskState.RUNNING -> {
                taskButton.show()
                IconTinter.load(R.drawable.ic_pause)
                    .tint(ThemeColors.primaryTint())
                    .into(taskButton as ImageView)
                taskButton.setOnClickListener { view -> stopTask(task, view) }
            }
            TaskState.PAUSED -> {
                taskButton.show()
                IconTinter.load(R.drawable.ic_play)
                    .tint(ThemeColors.accentTint())
                    .into(taskButton as ImageView)
                taskButton.setOnClickListener { view -> dismissTask(task, view) }
            }
            TaskState.WAITING -> {
                taskButton.show()
                IconTinter.load(R.drawable.ic_pause)
                    .tint(ThemeColors.primaryTint())
                    .into(taskButton as ImageView)
                taskButton.setOnClickListener { view -> cancelTask(task, view) }
            }
            TaskState.FINISHED_FAILED -> {
                taskButton.show()
                IconTinter.load(R.drawable.ic_refresh)
                    .tint(ThemeColors.primaryTint())
                    .into(taskButton as ImageView)
                taskButton.setOnClickListener { view -> retryTask(task, view) }
            }
            else -> {
                taskButton.hide()
            }
        }
    }

    /**
     * stopTask and cancelTask both just call stop, and dismissTask and retryTask both call
     * setRestart(true); the split only names which state the click came from.
     */
    private fun stopTask(task: TaskInfo, view: View) {
        task.stop()
    }

    private fun dismissTask(task: TaskInfo, view: View) {
        task.setRestart(true)
    }

    private fun cancelTask(task: TaskInfo, view: View) {
        task.stop()
    }

    private fun retryTask(task: TaskInfo, view: View) {
        task.setRestart(true)
    }

    fun bindProgress(task: TaskInfo, progressText: TextView, progressBar: ProgressBar) {
        when (task.state) {
            TaskState.RUNNING -> {
                // Builds "percent | text": with progress 45 and text "3 MB" the label reads "45% |
                // 3 MB". A negative progress adds neither the percentage nor the separator, so
                // only the text shows.
                val textProgress = StringBuilder()
                if (task.getProgress() >= 0) {
                    textProgress.append(task.getProgress()).append("%")
                }
                if (textProgress.isNotEmpty()) {
                    textProgress.append(" | ")
                }
                textProgress.append(task.progressText)
                progressText.setText(textProgress)
                val progress = task.getProgress()
                // Zero counts as unknown: the label can read "0%" while the bar spins
                // indeterminate. Switching to indeterminate is skipped when the bar already is.
                if (progress > 0) {
                    progressBar.setIndeterminate(false)
                    progressBar.setProgress(progress)
                } else if (!progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(true)
                }
                progressBar.show()
                progressBar.setEnabled(true)
            }
            TaskState.PAUSED -> {
                // Keeps whatever progress value the bar already holds, shown determinate but
                // disabled.
                progressText.text = task.state.name
                progressBar.setIndeterminate(false)
                progressBar.show()
                progressBar.setEnabled(false)
            }
            TaskState.WAITING -> {
                // The label is the raw enum name, not a localized string; the bar spins but is
                // disabled.
                progressText.text = task.state.name
                if (!progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(true)
                }
                progressBar.show()
                progressBar.setEnabled(false)
            }
            TaskState.FINISHED_FAILED -> {
                progressText.text = ResourceUtils.get(R.string.process_unsuccessful)
                progressBar.hide()
            }
            TaskState.FINISHED_SUCCESS -> {
                progressText.text = ResourceUtils.get(R.string.process_successful)
                progressBar.hide()
            }
            else -> {
                // Any remaining state shows its raw enum name and hides the bar.
                progressText.text = task.state.name
                progressBar.hide()
            }
        }
    }

    fun bindActionButton(
        activity: BaseActivity,
        setupButton: Button,
        reader: StoreItem,
        takeAction: (ActionResult) -> Unit
    ): Boolean {
        // Branches are tested in order, so an item matching several kinds gets the first handler.
        // The method returns true when it configured the button and false, leaving the button
        // untouched, when no kind matched.
        when {
            (IStreamInfo.isOfflineMap(reader) ||
                    SubtitleRules.providerFor(reader.itemId()) != null
                    ) -> {
                setupButton.setText(R.string.display)
                setupButton.setOnClickListener {
                    openMapFile(reader, activity, takeAction)
                }
                setupButton.show()
                return true
            }

            IStreamInfo.isMapData(reader) ||
                    IStreamInfo.isMapOverlay(reader) -> {
                setupButton.setText(R.string.display)
                setupButton.setOnClickListener {
                    openFileOrFallback(reader, takeAction, activity, it)
                }
                setupButton.visibility = View.VISIBLE
                return true
            }

            IStreamInfo.isMapTheme(reader) -> {
                setupButton.setText(R.string.set)
                // The themed icon is set as the left compound drawable next to the label.
                setupButton.setCompoundDrawables(
                    IconTinter.load(R.drawable.ic_map_theme)
                        .tint(ThemeColors.iconTint())
                        .build(),
                    null, null, null
                )
                setupButton.setOnClickListener {
                    launchDownloadPage(activity, takeAction)
                }
                setupButton.visibility = View.VISIBLE
                return true
            }

            IStreamInfo.isDocument(reader) -> {
                // The click opens the file in an external viewer rather than deleting it, then
                // reports FINISH_CURRENT.
                setupButton.setText(R.string.display)
                setupButton.setOnClickListener {
                    deleteFile(reader, activity, takeAction, it)
                }
                setupButton.visibility = View.VISIBLE
                return true
            }

            else -> {
                return false
            }
        }
    }

    private fun openMapFile(
        reader: StoreItem,
        activity: BaseActivity,
        takeAction: (ActionResult) -> Unit
    ) {
        // Reached also for offline maps without a provider, which take the else branch. With a
        // provider the online map is opened, and on success the map selection is applied and
        // RETURN_TO_MAP reported only if that succeeds. Failures go to handleMapCallback. A
        // successful result is assumed to come with a non-null provider.
        val mapFile = SubtitleRules.providerFor(reader.itemId())
        if (mapFile != null) {
            MapController.showMapOnline(activity, mapFile.id) { result, provider ->
                if (result.isSuccess) {
                    MapController.showMapSelection(
                        activity, provider!!, MapContent.current(),
                        true, MapController.SetMapMode.NORMAL
                    ) { successful ->
                        if (successful) {
                            takeAction(ActionResult.RETURN_TO_MAP)
                        }
                    }
                } else {
                    MapController.handleMapCallback(result, provider)
                }
            }
        } else {
            // The callback runs before the activity is finished, so the caller sees the result
            // while the activity is still alive.
            takeAction(ActionResult.FINISH_CURRENT)
            activity.finish()
        }
    }

    private fun openFileOrFallback(
        reader: StoreItem,
        takeAction: (ActionResult) -> Unit,
        activity: BaseActivity,
        view: View
    ) {
        // The file is resolved as the name under the matching entry's root path; with no entry the
        // root path is empty.
        val location = reader.source().location()
        val actionEntry = FileEntries.forLocation(location)
        val path = actionEntry?.rootPath ?: ""
        val fileName = reader.source().location().name()
        val file = File(path, fileName)

        // Tries three sources in order: the file at the resolved path, then each installed file of
        // the product until one is valid, then a delayed call home. The first valid map wins and
        // returns at once, and RETURN_TO_MAP is reported only after the map is set.
        if (MapManager.isValid(file)) {
            MapController.setMapFromPath(
                MapContent.current(),
                file.absolutePath,
                MapController.SetMapMode.SILENT_CENTER,
                object : MapController.SetMapCallback {
                    override fun onResult(result: MapController.SetMapResult) {
                        takeAction(ActionResult.RETURN_TO_MAP)
                    }
                }
            )
            return
        }

        // The item must be a StoreProduct here, or the cast throws.
        val installation = InstalledProducts.getInstance().find(reader as StoreProduct)
        if (installation != null) {
            for (installedFile in installation.files()) {
                if (MapManager.isValid(installedFile)) {
                    MapController.setMapFromPath(
                        MapContent.current(),
                        installedFile.absolutePath,
                        MapController.SetMapMode.SILENT_CENTER,
                        object : MapController.SetMapCallback {
                            override fun onResult(result: MapController.SetMapResult) {
                                takeAction(ActionResult.RETURN_TO_MAP)
                            }
                        }
                    )
                    return
                }
            }
        }

        // callHome runs half a second later, while RETURN_TO_MAP is reported right away, so the
        // callback always runs before the home call.
        DelayedRunner.postDelayed(500L) {
            AppLauncher.callHome(activity)
        }
        takeAction(ActionResult.RETURN_TO_MAP)
    }

    private fun launchDownloadPage(activity: BaseActivity, takeAction: (ActionResult) -> Unit) {
        // Starts the home screen with a follow-up action id and reports NOTHING, leaving the
        // current screen alone.
        AppLauncher.callHome(
            activity,
            actionAfterStart = 10060L
        )
        takeAction(ActionResult.NOTHING)
    }

    private fun deleteFile(
        reader: StoreItem,
        activity: BaseActivity,
        takeAction: (ActionResult) -> Unit,
        view: View
    ) {
        // Resolves the file the same way as openFileOrFallback, without checking that it is a
        // valid map.
        val location = reader.source().location()
        val actionEntry = FileEntries.forLocation(location)
        val path = actionEntry?.rootPath ?: ""
        val fileName = reader.source().location().name()
        val file = File(path, fileName)
        IntentHelper.viewFile(activity, file)
        takeAction(ActionResult.FINISH_CURRENT)
    }

    /**
     * Outcomes handed to takeAction: finish the current screen, go back to the map, or do nothing
     * further.
     */
    enum class ActionResult {
        FINISH_CURRENT, RETURN_TO_MAP, NOTHING
    }
}
