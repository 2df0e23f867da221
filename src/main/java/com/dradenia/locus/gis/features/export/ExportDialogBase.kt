/*
 * Exports a list of items into an uploader's working directory, then uploads them to their
 * destination and reports the outcome to the user. Export starts from the positive button once
 * isExportReady() passes, or once from onStart when the arguments carry autoStart. startExport
 * runs a non-cancelable worker task that calls exportItem for each ID in itemIds and stores each
 * outcome in results. It then checks the destination and posts either confirmOverwrite or
 * startUpload. startUpload runs a second worker task and, when it ends, shows a result dialog or a
 * warning that lists the failed items. itemIds must be assigned, directly or through ids, before
 * an export starts.
 */
package com.dradenia.locus.gis.features.export

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import app.ActivityTracker
import o.BaseActivity
import common.CustomDialog as CoreDialog
import app.DialogBuilder
import app.DialogBuilder.DialogType
import o.ErrorLogger
import o.ExportParams
import o.EmptyStateItem as ExportResult
import o.IntentHelper
import o.KeyboardHelper
import o.Project
import o.TaskCallback
import o.TaskRunner
import o.Uploader
import o.ResourceUtils
import o.appendWithSize
import o.show
import java.io.File
import java.io.IOException
import java.util.ArrayList
import app.Logger4

/**
 * Subclasses supply the view, the readiness check, the export parameters, the per-item export, the
 * item titles and the export type; this base class owns the task sequence and the result dialogs.
 */
abstract class ExportDialogBase : DialogFragmentEx() {

    companion object {}

    // type of exported items
    enum class ExportType {
        LAYER,
        PROJECT
    }

    /**
     * Calls logState() on every read, so the value is whatever the subclass returns at that
     * moment.
     */
    open val exportType: ExportType get() = logState()

    /** Activity associated with dialog **/
    protected lateinit var act: BaseActivity

    /** Unique IDs layers **/
    protected lateinit var itemIds: ArrayList<String>

    /** Count of items **/
    private val countIds get() = itemIds.size

    /** Export results, key is item ID, value is result **/
    private val results = mutableMapOf<String, ExportResult>()

    /** Count of processed items **/
    private var processedCount: Int = 0

    /**
     * Remember attached activity
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a BaseActivity; act is used by
        // createDialog2 and by both task dialogs.
        act = context as BaseActivity
    }

    final override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val view = createView(savedInstanceState)
        return CoreDialog.Builder(act, true)
            .setTitle(R.string.export_data, R.drawable.ic_export)
            .setView(view, true)
            .setPositiveButton(R.string.export, object: CoreDialog.OnClickListener {
                // Returning false keeps the dialog open after the button is pressed, whether or
                // not the export was started.
                override fun onClick(dialog: CoreDialog, view: View, which: Int): Boolean {
                    // verify state and export if ready
                    if (isExportReady()) {
                        startExport()
                    }
                    // never close dialog, final state will be set later
                    return false
                }
            })
            .setNegativeButton(R.string.cancel, CoreDialog.CLICK_CANCEL)
            .create()
    }

    override fun onStart() {
        super.onStart()

        // check if we need to execute export already from start
        val autoStart = arguments?.getBoolean("autoStart")
        // The flag is removed before exporting so that a later onStart call, for example after
        // returning to the app, does not start a second export; with no arguments autoStart is
        // null and nothing happens.
        if (autoStart == true) {
            arguments?.remove("autoStart")
            startExport()
        }
    }

    /**
     * Create view for dialog.
     */
    protected abstract fun createView(savedInstanceState: Bundle?): View?

    /**
     * Internal method for check export readiness state.
     */
    protected abstract fun isExportReady(): Boolean

    /**
     * Create export parameters, know before export.
     */
    protected abstract fun createExportParams(): ExportParams

    /**
     * Start export task and perform export of all selected items.
     */
    private fun startExport() {
        val task = WorkerTaskDialog().also {
            it.setTask(object : TaskCallback {

                // The parameters are built when the callback object is created, which is inside
                // startExport, before execute runs.
                private val params = createExportParams()

                override fun execute(worker: TaskRunner) {

                    try {
                        // initialize uploads
                        val uploader = Uploader(params)

                        // export all listed layers regardless of
                        // result and cancellation
                        val progressListener = createProgressListener(worker)
                        // Reset so the combined progress starts at zero on a repeated export; the
                        // progress listener reads this counter.
                        processedCount = 0
                        // Items are exported in list order and a failure result does not stop the
                        // loop; a duplicate ID overwrites its earlier result but still increments
                        // processedCount.
                        itemIds.forEach { id ->
                            // export it
                            results[id] = exportItem(
                                id = id,
                                workingDirectory = uploader.directory,
                                listener = progressListener)
                            processedCount++
                        }

                        // Check destination for existing files
                        val accepted = uploader.directory.listFiles()?.filter {
                            // Only files in the working directory that the uploader accepts count
                            // as existing files that would be overwritten.
                            uploader.accepts(it.name)
                        }
                        // listFiles returns null when the path is not a readable directory; in
                        // that case neither the confirmation nor the upload is started.
                        if (accepted != null) {
                            if (accepted.isNotEmpty()) {
                                // Files will be overwritten. We need to ask user, if silently
                                // overwrite items
                                KeyboardHelper.post {
                                    confirmOverwrite(uploader, accepted)
                                }
                            } else {
                                // there are no files already, proceed automatically
                                KeyboardHelper.post {
                                    startUpload(uploader)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // An exception thrown by any exportItem call ends the loop, so later items
                        // get no result and no upload follows.
                        Logger4.e(e, "callExport(), ids: $itemIds")
                        ErrorLogger.showError(R.string.export_failed)
                    }
                }

                override fun getMaxProgress(): Int {
                    // The overall progress from createProgressListener is a percentage, so 100 is
                    // the maximum.
                    return 100
                }

                override fun isCancelable(): Boolean {
                    return false
                }

                // Left empty because the next step is posted from execute instead.
                override fun onPostExecute() {
                }

            })
        }
        task.show(act, "DIALOG_TAG_IMPORTING")
    }

    /**
     * Create listener used for reading state of export.
     */
    protected fun createProgressListener(worker: TaskRunner)
            : Project.ProgressListener = object : Project.ProgressListener {

        // Starts at -1 so that the first report, even 0, is forwarded.
        private var lastProgress = -1

        override fun onMessage(msg: String) {
            worker.setMessage(msg)
        }

        override fun onProgress(progress: Int) {
            // Only a change from the previous item-level value is forwarded; if a new item starts
            // with the same value the previous item ended on, that report is skipped.
            if (lastProgress != progress) {
                lastProgress = progress
                // Combines item-level progress into overall progress, e.g. 3 items with one
                // processed and 50 reported gives (100 + 50) / 3 = 50; it relies on countIds being
                // non-zero.
                val totalProgress = (processedCount * 100 + progress) / countIds
                worker.setProgress(totalProgress)
            }
        }
    }

    /**
     * Continue and start upload of temporary file(s) to final destination.
     * @param uploader uploader task containing temporary file(s) and destination.
     */
    private fun startUpload(
        uploader: Uploader) {
        WorkerTaskDialog().also {
            it.setTask(object : TaskCallback {

                // Set in execute and read in onPostExecute, which is how the result crosses from
                // the task to the completion step.
                private var uploadedFile: File? = null

                private var uploadSucceeded = false

                override fun execute(worker: TaskRunner) {
                    try {
                        // process upload, return its success state
                        uploadedFile = uploader.upload()
                        // Reached only when upload() returns without throwing; a null file still
                        // counts as success here.
                        uploadSucceeded = true
                    } catch (e: Exception) {
                        Logger4.e(e, "callUpload($uploader), ids: $itemIds")
                        uploadSucceeded = false
                    }
                }

                override fun getMaxProgress(): Int {
                    return 100
                }

                override fun isCancelable(): Boolean {
                    return false
                }

                override fun onPostExecute() {
                    if (uploadSucceeded) {
                        // check if we have all results
                        if (results.values.all { it.isFinished() }) {
                            showResult(results, uploadedFile)
                        } else {
                            val logTypeStr = ResourceUtils.getS(when (exportType) {
                                ExportType.LAYER -> R.string.layers
                                ExportType.PROJECT -> R.string.projects
                            }).lowercase()
                            val logMsg = SpannableStringBuilder()
                            logMsg.append(ResourceUtils.getFormattedString(
                                R.string.could_not_export_following_X, logTypeStr))

                            // list items for which an error occurred
                            val resultsFailed = results.filterValues { it.isFailed() }
                            // The failed results keep itemIds order because mutableMapOf keeps
                            // insertion order, so the first five listed are the earliest failures.
                            val resultsFailedCount = resultsFailed.count()
                            results.filterValues { it.isFailed() }.entries.take(5).forEach { (key, res) ->
                                logMsg.append("\n\n${getItemTitle(key)}")
                                if (!res.message.isNullOrEmpty()) {
                                    logMsg.append("\n${res.message}")
                                }
                                // include error code, except the default one
                                if (res.code != 20056) {
                                    logMsg.appendWithSize("\ncode: ${res.code}", 0.9f)
                                }
                            }
                            // For example, 8 failures list 5 items followed by "and 3 more".
                            if (resultsFailedCount > 5) {
                                logMsg.append("\n\n").append(
                                    ResourceUtils.getFormattedString(
                                        R.string.and_X_more, resultsFailedCount - 5))
                            }

                            val d = DialogBuilder(requireActivity(), DialogType.WARNING)
                            d.setMessage(logMsg)
                            d.show()
                            // The export dialog closes after the warning is shown.
                            dismiss()
                        }
                    } else {
                        // A failed upload is only logged, and the export dialog stays open.
                        ErrorLogger.logUploadFailure()
                    }
                }

            })
        }.show(act, "DIALOG_TAG_UPLOADING")
    }

    /**
     * Export selected item and store to local directory.
     * @param id item ID
     * @param workingDirectory directory, where item should be stored
     * @return result state
     */
    @Throws(InvalidOperationException::class, IOException::class, ClassNotFoundException::class)
    protected abstract fun exportItem(
        id: String, workingDirectory: File,
        listener: Project.ProgressListener): ExportResult

    /**
     * Get title of export item based on its ID.
     */
    protected abstract fun getItemTitle(id: String): String

    /**
     * Show file export results.
     *
     * @param results Export task results
     * @param uploadedFile File that was uploaded to final destination.
     */
    private fun showResult(results: Map<String, ExportResult>, uploadedFile: File?) {
        // Any result count other than one is only logged, but the dialog is dismissed at the end
        // in every case.
        if (results.size == 1) {
            val first = results.values.first()
            if (uploadedFile != null) {
                DialogBuilder(act, DialogType.INFO).apply {

                    val msgSb = SpannableStringBuilder().also { sb ->
                        sb.appendWithSize(first.getTitle(), 1.5f)

                        sb.append("\n\n")
                        // The message names the folder that contains the uploaded file, not the
                        // file itself.
                        sb.append(ResourceUtils.getFormattedString(R.string.export_x_finished,
                            uploadedFile.parentFile!!.absolutePath))
                    }
                    setMessage(msgSb)

                    setPositive(R.string.ive_got_it, CoreDialog.CLICK_CANCEL)

                    // prepare button title
                    var btnText = first.shareText?.ifEmpty { null }
                    // An empty shareText is treated like a missing one, so the default share label
                    // is used.
                    if (btnText == null) {
                        btnText = ResourceUtils.getS(R.string.share)
                    }

                    // check if we need to register action button
                    if (first.action != null) {
                        // A result-specific action takes priority over opening the uploaded file.
                        setNeutralButton(btnText, object: CoreDialog.OnClickListener {
                            override fun onClick(dialog: CoreDialog, view: View, which: Int): Boolean {
                                first.action!!.run()
                                return true
                            }
                        })
                    } else {
                        setNeutralButton(btnText, object: CoreDialog.OnClickListener {
                            override fun onClick(dialog: CoreDialog, view: View, which: Int): Boolean {
                                // open the uploaded file
                                val activity = ActivityTracker.instance.currentActivity!!
                                // Uses the activity that is current at click time rather than act,
                                // because the export dialog has already been dismissed by then.
                                IntentHelper.viewFile(activity, uploadedFile)
                                return true
                            }
                        })
                    }
                }.show()
            } else {
                ErrorLogger.logExportFailure(first)
            }
        } else {
            ErrorLogger.logUnexpectedResultCount()
        }
        // Allows state loss because this runs after the upload task ends, possibly when the
        // fragment state is already saved.
        dismissAllowingStateLoss()
    }

    /**
     * Lists the conflicting names and starts the upload only if the user confirms; cancelling
     * leaves the export dialog open with the results kept.
     */
    protected fun confirmOverwrite(uploader: Uploader, files: List<File>) {
        val sb = StringBuilder(
            ResourceUtils.getS(R.string.files_or_directories_already_exist_in_directory)
        )

        sb.append("\n")
        files.take(5).forEach {
            sb.append("\n${it.name}")
        }
        // For example, 7 existing files list 5 names followed by "and 2 more".
        if (files.size > 5) {
            sb.append("\n")
            sb.append(ResourceUtils.getFormattedString(R.string.and_X_more, files.size - 5))
        }

        val d = DialogBuilder(requireActivity(), DialogType.OVERWRITE)
        d.setMessage(sb)
        d.setPositiveButton(object: CoreDialog.OnClickListener {
            override fun onClick(dialog: CoreDialog, view: View, which: Int): Boolean {
                startUpload(uploader)
                return true
            }
        })
        d.setNegativeButton(CoreDialog.CLICK_CANCEL)
        d.show()
    }

    /** Type of the exported items (the dialogs name it here). */
    protected abstract fun logState(): ExportType

    /** IDs of the exported items ([itemIds]). */
    protected var ids: ArrayList<String>
        get() = itemIds
        set(value) {
            // Replaces the backing list, so IDs assigned here are the ones exported by the next
            // startExport.
            itemIds = value
        }
}
