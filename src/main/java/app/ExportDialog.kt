/*
 * Exports every item in ids inside a background task step, then uploads the output and reports how
 * each item went. startExport stores one ErrorResult per id in results and advances progress,
 * which the listener from createReader turns into an overall percentage. After that it scans the
 * output directory and either asks the user to confirm overwriting or goes straight to
 * showUploadDialog. The upload step then shows a summary built from the first result or a list of
 * failed items. activity (set in onAttach) and ids must both be initialised before startExport
 * runs, since the task and itemCount read them.
 */
package app
import common.CustomDialog
import o.TaskRunner

import o.ResourceUtils

import o.BaseActivity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import org.simpleframework.xml.core.AttributeException
import org.simpleframework.xml.core.ElementException
import org.simpleframework.xml.core.InstantiationException
import org.simpleframework.xml.core.PathException
import org.simpleframework.xml.core.RootException
import org.simpleframework.xml.core.TextException
import org.simpleframework.xml.core.UnionException
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Locale
import com.dradenia.locus.core.R as CoreR
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * Base dialog that exports selected items into an output and uploads the result.
 */
abstract class ExportDialog : BaseDialogFragment() {

    /**
     * Picks the plural noun used in the upload failure report, and nothing else in the shown code.
     */
    enum class ExportTarget {
        LAYER, PROJECT
    }

    companion object {
        const val REQUEST_CODE = 8
    }

    // flag if attachments should be exported as well
    val exportAttachments: Boolean = ResourceUtils.getBoolean(
            R.bool.param_export_attachments)

    // current activity
    protected lateinit var activity: BaseActivity
    // ids of items to export
    protected lateinit var ids: ArrayList<String>

    /**
     * Turns an id into the text shown for that id in the failure list, and into the share
     * description when exactly one id is exported.
     */
    protected abstract fun displayName(id: String): String

    // number of already processed items
    private var progress = 0
    // export result for every item id
    private val results =
        LinkedHashMap<String, ErrorResult>()

    /**
     * Only read after a failed upload check, to choose between the layer and project wording.
     */
    abstract val exportTarget: ExportTarget

    /**
     * Read once when the export step is built, then wrapped in an OutputProvider that also serves
     * the overwrite check, the upload and sharing.
     */
    protected abstract val output: OutputConnector

    /**
     * Divisor for the overall percentage in createReader; an empty ids list never divides, because
     * the listener is only used inside the per-id loop.
     */
    private val itemCount: Int
        get() = ids.size

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any host that is not a BaseActivity throws ClassCastException here; every later dialog
        // and both TaskRunner calls rely on this reference.
        this.activity = context as BaseActivity
    }

    /**
     * Final, so subclasses shape the dialog only through createContentView and isReadyToExport.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create content view
        val view = createContentView(savedInstanceState)

        // build dialog
        return CustomDialog.Builder(activity, true)
                .setTitle(R.string.export_data, R.drawable.ic_export)
                .setView(view, true)
                .setPositiveButton(R.string.export) { _, _, _ ->
                    if (isReadyToExport()) {
                        // Export starts only when the subclass reports it is ready; otherwise the
                        // click does nothing.
                        startExport()
                    }
                    false
                }
                .setNegativeButton(R.string.cancel, CustomDialog.CLOSE_LISTENER)
                .create()
    }

    override fun onStart() {
        super.onStart()

        // check if we need to start with automatic processing
        arguments?.let { args ->
            if (args.getBoolean("autoStart")) {
                // The flag is removed before starting, so a later onStart with the same arguments
                // does not launch a second export.
                args.remove("autoStart")
                startExport()
            }
        }
    }

    /**
     * Export single item into the output directory.
     * @param id id of item
     * @param file output directory
     * @return result of export
     */
    @Throws(InvalidResultException::class)
    protected abstract fun exportItem(id: String, file: File): ErrorResult

    @Throws(InvalidResultException::class, InvalidOperationException::class, IOException::class,
            ClassNotFoundException::class, AttributeException::class, ElementException::class,
            InstantiationException::class, PathException::class, RootException::class,
            TextException::class, UnionException::class)
    protected abstract fun exportItem(id: String,
            file: File, listener: ExportProgress.Listener): ErrorResult

    /**
     * Create simple view with all requested content.
     * @return content view.
     */
    protected abstract fun createContentView(savedInstanceState: Bundle?): View

    /**
     * Check if export may be started.
     */
    protected abstract fun isReadyToExport(): Boolean

    /**
     * Export all items in background task and check if some files in output would be overwritten.
     */
    private fun startExport() {
        // Resets the finished-item counter so each run's percentages start from zero.
        progress = 0
        val group = TaskGroup()
        group.addStep(object : TaskStep() {

            // Captures the connector when the step object is created, so the step keeps that value
            // for its whole run.
            private val exportConnector = output

            override val uniqueCode: Int
                get() = 100

            override fun delayExecute(): Boolean {
                return false
            }

            override fun onPostExecute() {
                // nothing to do after execution
            }

            @Suppress("NestedBlockDepth")
            override fun execute(step: StepProgress) {
                // execute defined code
                try {
                    // A single provider is shared by all items, the overwrite scan and, later, the
                    // upload and the share action.
                    val outputProvider = OutputProvider(exportConnector)
                    val listener = createReader(step)
                    // Items are handled one after another in ids order. An InvalidResultException
                    // only records that id's result and moves on. Any other exception leaves the
                    // loop for the outer catch, which skips the remaining ids and both follow-up
                    // dialogs.
                    ids.forEach { id ->
                        try {
                            var result: ErrorResult

                            // export item without progress reporting
                            result = exportItem(id, outputProvider.getOutputDir())

                            // successful item is exported again with progress reporting
                            if (result.isSuccess) {
                                // Only an item whose first pass succeeded is exported a second
                                // time with the progress listener; a failed first result is stored
                                // as it is.
                                val resultInternal = exportItem(id, outputProvider.getOutputDir(), listener)

                                // process result
                                result = resultInternal
                            }
                            // Keyed by id, so a repeated id overwrites its earlier result while
                            // the map keeps that id's first insertion position.
                            results[id] = result
                        } catch (e: InvalidResultException) {
                            results[id] = e.getResult()
                        }
                        // Counts finished items whether they succeeded or not; this is the
                        // whole-item part of the percentage in createReader.
                        progress += 1
                    }

                    // at this point we need to check if there might cause some problem with same names
                    val files = outputProvider.getOutputDir().listFiles()
                    // When listFiles returns null, no dialog is posted at all, so the run ends
                    // without an upload or a report.
                    if (files != null) {
                        // compare what files are part of ids to export
                        val overWriteFiles = files
                                .filter {
                                    // Only files that the provider identifies as produced by this
                                    // export count as possible overwrites.
                                    outputProvider.isExportedFile(it.name)
                                }

                        // post solution
                        if (overWriteFiles.isNotEmpty()) {
                            // The follow-up dialog is handed to AppExecutors.post instead of being
                            // built inside the task step's execute.
                            AppExecutors.post {
                                confirmOverwrite(outputProvider, overWriteFiles)
                            }
                        } else {
                            AppExecutors.post {
                                showUploadDialog(outputProvider)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Logs only when the default category's minimum priority is at or below ERROR;
                    // either way, no upload follows.
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "callExport(), ids: $ids")
                    }
                }
            }
        })
        // Runs the export step through TaskRunner with the export tag, tied to the current
        // activity.
        TaskRunner.execute(group, activity, "DIALOG_TAG_IMPORTING")
    }

    /**
     * Method called when files provided in parameter already exist in directory.
     * @param outputProvider output provider controller
     * @param files list of already existing files
     */
    protected fun confirmOverwrite(
            outputProvider: OutputProvider, files: List<File>) {
        // create content
        val overWriteMsg = StringBuilder(ResourceUtils.getString(R.string.files_or_directories_already_exist_in_directory))
                .append("\n")
        // At most five names are listed; with 8 files the message shows five names followed by
        // "and 3 more".
        files
                .take(5)
                .forEach { file -> overWriteMsg.append("\n${file.name}") }
        if (files.size > 5) {
            overWriteMsg.append("\n")
                    .append(ResourceUtils.formatString(R.string.and_X_more, files.size - 5))
        }

        // show dialog
        DialogBuilder(getHostActivity(),
                DialogBuilder.DialogType.OVERWRITE)
                .setMessage(overWriteMsg)
                .setPositiveAction { _, _, _ ->
                    showUploadDialog(outputProvider)
                    // Confirming the overwrite starts the same upload path that a run without
                    // conflicts reaches directly.
                    true
                }
                .setNegativeAction(CustomDialog.CLOSE_LISTENER)
                .show()
    }

    /**
     * Method called to show upload dialog.
     * @param outputProvider output provider controller
     */
    @Suppress("ComplexMethod")
    private fun showUploadDialog(
            outputProvider: OutputProvider) {
        // upload data
        val group = TaskGroup()
        // A separate task group uploads the already exported output and then reports the results.
        group.addStep(object : TaskStep() {

            // result of upload
            private var succeeded = false

            override val uniqueCode: Int
                get() = 100

            override fun delayExecute(): Boolean {
                return false
            }

            @Suppress("TooGenericExceptionCaught")
            override fun execute(step: StepProgress) {
                // succeeded becomes true only if upload() returns normally; any exception is
                // logged and turns into false.
                succeeded = try {
                    outputProvider.upload()
                    true
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "callUpload($outputProvider), ids: $ids")
                    }
                    false
                }
            }

            // Reads succeeded, which was set in execute, to decide between the failure notice, the
            // summary and the failure list.
            override fun onPostExecute() {
                // check if we succeeded
                if (!succeeded) {
                    // failure error handling
                    Notifications.Export.showUploadFailed()

                    // After an upload failure the per-item results are not shown and this dialog
                    // is not dismissed here.
                    return
                }

                // process results
                if (results.values.all { it.isSuccess() }) {
                    // all() is true for an empty map, so a run that recorded no results also lands
                    // here, and showResults then reports that nothing was exported.
                    showResults(results, outputProvider)
                } else {
                    // some items failed, report them
                    val itemString = ResourceUtils.getString(
                            when (exportTarget) {
                        ExportTarget.LAYER -> R.string.layers
                        ExportTarget.PROJECT -> R.string.projects
                    }).lowercase(Locale.ROOT)

                    // list failed items
                    val builder = SpannableStringBuilder()
                    builder.append(ResourceUtils.formatString(R.string.could_not_export_following_X, itemString))
                    // count covers every failure but only the first five are listed; with 7
                    // failures the text lists five and ends with "and 2 more".
                    val count = results.count { it.value.isFailed() }
                    results.filter { it.value.isFailed() }.entries
                            .take(5)
                            .forEach { (key, value) ->
                                builder.append("\n\n${displayName(key)}")
                                // A failure's message line is added only when it has visible text;
                                // the name line is always added.
                                if (value.getMessage().isNotBlank()) {
                                    builder.append("\n" + value.getMessage())
                                }
                                // error code is shown except for code 20056
                                if (value.getCode() != 20056) {
                                    // The code line is appended at 0.9 relative size, so it reads
                                    // as secondary to the message.
                                    builder.append("\ncode: " + value.getCode(),
                                        relSize = 0.9f)
                                }
                     }
                    // Adds the remaining count only when more failures exist than were listed.
                    if (count > 5) {
                        builder.append("\n\n").append(ResourceUtils.formatString(R.string.and_X_more, count - 5))
                    }

                    // show error dialog
                    DialogBuilder(getHostActivity(),
                        DialogBuilder.DialogType.WARNING)
                            .setMessage(builder)
                            .show()

                    // Closes the export dialog once the warning is shown; the success path closes
                    // it in showResults.
                    dismissSafely()
                }
            }
        })
        TaskRunner.execute(group, activity, "DIALOG_TAG_UPLOADING")
    }

    /**
     * Summarize results of export.
     */
    private fun showResults(results: Map<String, ErrorResult>,
            outputProvider: OutputProvider) {
        if (results.isNotEmpty()) {
            // The title and action come only from the first stored result, which is the first id's
            // entry in insertion order, even when several items were exported.
            val finalResult = results.values.first()

            DialogBuilder(activity, DialogBuilder.DialogType.INFO) {
                // prepare content
                val builder = SpannableStringBuilder()

                // The title is shown at 1.5 times the normal size, above the finished text.
                builder.append(
                    data = finalResult.getTitle(),
                    relSize = 1.5f)
                builder.append("\n\n")
                builder.append(ResourceUtils.getString(CoreR.string.export_finished))

                // add text
                setMessage(builder)

                // add buttons
                setNegative(R.string.ive_got_it, CustomDialog.CLOSE_LISTENER)

                // label of the result button
                val buttonLabel: CharSequence = finalResult.getActionLabel().takeIf { it.isNotBlank() }
                        ?: ResourceUtils.getString(R.string.share)
                // A result that carries its own action runs it on the positive button; otherwise
                // that button shares the output through the provider.
                if (finalResult.getAction() != null) {
                    setPositiveButton(buttonLabel) { _, _, _ ->
                        finalResult.getAction()!!.run()
                        true
                    }
                } else {
                    setPositiveButton(buttonLabel) { _, _, _ ->
                        val description = if (ids.size == 1) {
                            displayName(ids.first())
                        } else {
                            ""
                        }
                        outputProvider.share(activity, description)
                        true
                    }
                }
            }.show()
        } else {
            // Reached only with an empty results map, for example when no ids were exported.
            Notifications.Export.showNothingExported()
        }

        // finish export for current instance
        dismiss()
    }

    /**
     * Create reader to catch task reports.
     * @param step related task step
     * @return related reader
     */
    @Suppress("NestedBlockDepth")
    protected fun createReader(
            step: StepProgress): ExportProgress.Listener = object : ExportProgress.Listener {

        // Starts at -1 so the first report, even 0, always reaches the step.
        private var lastProgress = -1

        override fun onMessage(message: String) {
            step.setMessage(message)
        }

        override fun onProgress(progress: Int) {
            // Repeated identical values are dropped, so the step is updated only when the item's
            // percentage changes.
            if (this.lastProgress != progress) {
                this.lastProgress = progress
                // Combines finished items with the current item's percentage: with 4 items, 2
                // finished and the current one at 50, it reports (2*100+50)/4 = 62.
                step.setProgress((this@ExportDialog.progress * 100 + progress) / itemCount)
            }
        }
    }
}
