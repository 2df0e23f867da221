/*
 * Exports a project's layers to local files and then passes them to an Uploader, with an overwrite
 * check in between. On attach it loads the project and the selected layer ids from the arguments.
 * Pressing export, or an "autoStart" argument on resume, runs startExport in a worker task. That
 * task calls the subclass's exportLayer once with an empty id for the whole project, or once per
 * selected layer. It then either asks the user to confirm overwriting or goes straight to
 * startUpload, whose finish handler reports success or lists the failed layers. completedCount and
 * layerResults are shared by the export loop, the progress listener and the final report, and are
 * reset on each start.
 */
package com.dradenia.locus.gis.gui.fragments.export

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import o.CoreDialog
import o.ExportPath
import o.ExportResult
import o.FileNames
import o.ItineraryListener
import app.DialogBuilder
import o.Messages
import o.Project
import o.ProjectManager
import o.StringUtils
import o.Task
import o.ThreadUtils
import o.Uploader
import o.ResourceUtils
import o.WorkerTask
import java.io.File
import java.io.IOException
import app.Logger4

abstract class ExportDialogBase : DialogFragmentEx() {

    protected lateinit var act: ItineraryListener

    protected lateinit var project: Project

    protected lateinit var layerIds: ArrayList<String>

    /**
     * Keyed by the name exportLayer returns, which is a file name on success and a layer title on
     * failure, so a repeated name replaces the earlier entry.
     */
    private val layerResults = mutableMapOf<String, Boolean>()

    /**
     * Layers finished so far in the current run, which the progress listener adds as whole
     * 100-point blocks.
     */
    private var completedCount = 0

    /**
     * Number of layers which will be used in progress calculations. It is
     * mapped to 1 if exporting entire project, or number of selected layers otherwise.
     */
    private val countLayers: Int
        get() = if (layerIds.isEmpty()) 1 else layerIds.size

    /**
     * Dialog content.
     */
    protected abstract fun createView(savedInstanceState: Bundle?): View

    /**
     * Path where files will be exported.
     */
    protected abstract val exportPath: ExportPath

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement ItineraryListener.
        act = context as ItineraryListener
        // load relevant data
        project = ProjectManager.instance.load(requireArguments().getLong("projectId"))!!
        // A missing list becomes empty, which later selects whole-project export.
        layerIds = arguments?.getStringArrayList("layerId") ?: arrayListOf()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = createView(savedInstanceState)

        return CoreDialog.Builder(act, isMessageDialog = true)
            .setTitle(R.string.export_data, R.drawable.ic_export)
            .setView(view, true)
            .setPositiveButton(R.string.export, CoreDialog.OnClickListener { _, _, _ ->
                startExport()
                false
            })
            .setNegativeButton(R.string.cancel, CoreDialog.CLICK_CANCEL)
            .create()
    }

    override fun onResume() {
        super.onResume()
        if (arguments?.getBoolean("autoStart") == true) {
            // The flag is removed before exporting so a later resume does not start a second
            // export.
            arguments?.remove("autoStart")
            startExport()
        }
    }

    /**
     * Performs export.
     */
    private fun startExport() {
        val workerTaskDialog = WorkerTaskDialog()
        // Reset here because both fields outlive a single run and would otherwise skew progress
        // and the failure report of a repeated export.
        completedCount = 0
        layerResults.clear()

        workerTaskDialog.setWorkerTask(object : WorkerTask {
            /** path where files will be exported */
            private val exportPath = this@ExportDialogBase.exportPath

            override fun execute(task: Task) {
                try {
                    val uploader = Uploader(exportPath)
                    val dir = uploader.directory

                    val progressListener = createProgressListener(task)

                    // export all layers
                    if (layerIds.isEmpty()) {
                        // The empty id tells the subclass to export the whole project in one call.
                        val (name, result) = exportLayer("", dir, progressListener)
                        completedCount++
                        if (result.isError()) {
                            Logger4.e(IllegalStateException(), "exportToFile($project) failed - ${result.errorCode}:${result.errorMessage}")
                        }
                        layerResults[name] = result.ok


                        // When isReady() is true the confirmation gets no file names, which
                        // produces the directory-not-empty message instead of a list.
                        if (uploader.isReady()) {
                            ThreadUtils.runDelayed {
                                confirmOverwrite(uploader, listOf())
                            }
                        } else {
                            ThreadUtils.runDelayed {
                                startUpload(uploader)
                            }
                        }
                    }

                    // export specific layers
                    else {
                        for (layerId in layerIds) {
                            val (name, result) = exportLayer(layerId, dir, progressListener)
                            completedCount++
                            if (result.isError()) {
                                Logger4.e(IllegalStateException(), "exportToFile($project, $layerId) failed - ${result.errorCode}:${result.errorMessage}")
                            }
                            layerResults[name] = result.ok
                        }

                        // Only successful exports that already exist at the destination count,
                        // e.g. {a.kml=true, b.kml=false} with both present gives [a.kml].
                        val filesOverwrite = layerResults.filter { it.value && uploader.contains(it.key) }.keys.toList()
                        if (filesOverwrite.isNotEmpty()) {
                            ThreadUtils.runDelayed {
                                confirmOverwrite(uploader, filesOverwrite)
                            }
                        } else {
                            ThreadUtils.runDelayed {
                                startUpload(uploader)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger4.e(e, "exportToFile($project, $layerIds)")
                    ThreadUtils.runDelayed {
                        Messages.showFailure()
                    }
                }
            }

            override fun isCancellable(): Boolean {
                return false
            }

            override fun onFinished() {}

            override fun getMaxProgress(): Int {
                return 100
            }
        })

        act.showDialog(workerTaskDialog, "DIALOG_TAG_IMPORTING")
    }

    /**
     * With an empty list the warning is generic, otherwise a header followed by one name per line,
     * and the upload runs only from the positive button.
     */
    protected fun confirmOverwrite(uploader: Uploader, fileNames: List<String>) {
        // create message
        val message: StringBuilder
        if (fileNames.isEmpty()) {
            message = StringBuilder(ResourceUtils.getS(R.string.directory_not_empty))
        } else {
            message = StringBuilder(ResourceUtils.getS(R.string.files_already_exist_in_directory))

            message.append("\n")
            for (name in fileNames) {
                message.append("\n$name")
            }
        }

        // show warning about overwrite
        DialogBuilder(
            context = requireActivity(),
            type = DialogBuilder.DialogType.OVERWRITE
        ).setMessage(message)
            .setPositiveButton(CoreDialog.OnClickListener { _, _, _ ->
                startUpload(uploader)
                true
            })
            .setNegativeButton(CoreDialog.CLICK_CANCEL)
            .show()
    }

    /**
     * Runs the upload in a second worker task, where execute records the outcome in success and
     * onFinished reads it.
     */
    private fun startUpload(uploader: Uploader) {
        val workerTaskDialog = WorkerTaskDialog()

        workerTaskDialog.setWorkerTask(object : WorkerTask {

            private var success: Boolean = false

            override fun execute(task: Task) {
                success = try {
                    uploader.upload()
                    true
                } catch (e: Exception) {
                    Logger4.e(e, "exportToFile($project, $layerIds)")
                    false
                }
            }

            override fun onFinished() {
                if (success) {
                    // all() is true on an empty map, and in the whole-project case the map holds
                    // exactly one entry.
                    if (layerResults.values.all { it }) {
                        Messages.showSuccess()
                        // The export dialog is dismissed only after a successful upload, so a
                        // failed upload leaves it open for another attempt.
                        dismiss()
                    } else {
                        val message = StringBuilder(ResourceUtils.getS(R.string.could_not_export_following_layers))
                        message.append("\n")
                        for (name in layerResults.filter { !it.value }.keys) {
                            message.append("\n$name")
                        }

                        // show layers that failed to export
                        DialogBuilder(
                            context = requireActivity(),
                            type = DialogBuilder.DialogType.WARNING
                        ).setMessage(message)
                            .show()
                        dismiss()
                    }
                } else {
                    Messages.showFailure()
                }
            }

            override fun isCancellable(): Boolean {
                return false
            }

            override fun getMaxProgress(): Int {
                return 100
            }
        })

        act.showDialog(workerTaskDialog, "DIALOG_TAG_UPLOADING")
    }

    @Throws(InvalidOperationException::class, IOException::class, ClassNotFoundException::class)
    protected abstract fun exportLayer(layerId: String, localExportDir: File, progressListener: Project.ProgressListener): Pair<String, ExportResult>

    /**
     * Returns name of layer which will be exported.
     */
    protected fun getLayerName(et: EditText, layerId: String): String? {
        // With several layers the file name comes from each layer's sanitized title, and with zero
        // or one layer it comes from the edit text.
        return if (layerIds.size > 1) {
            // use sanitized layer title as name
            val layer = project.getLayer(layerId)
            FileNames.sanitize(layer.title)
        } else {
            val name = StringUtils.getText(et, false)

            // check name availability
            if (name.isNullOrBlank()) {
                // Only warns, and the null or blank value is still returned so the caller decides
                // how to treat it.
                Messages.show(ResourceUtils.getS(R.string.empty_name_warning))
            }

            name
        }
    }

    /**
     * Provides progress listener for export methods.
     * @param task the task object
     * @return pre-configured progress listener
     */
    protected fun createProgressListener(task: Task): Project.ProgressListener {
        return object : Project.ProgressListener {
            private var lastProgress = -1

            override fun onMessage(msg: String) {
                task.setMessage(msg)
            }

            override fun onProgress(progress: Int) {
                // Repeated values are dropped so the task is not updated for unchanged progress.
                if (lastProgress != progress) {
                    lastProgress = progress
                    // Scales per-layer progress into one overall value, e.g. 3 layers, 1
                    // completed, progress 50 gives (100 + 50) / 3 = 50.
                    task.setProgress((completedCount * 100 + progress) / countLayers)
                }
            }
        }
    }
}
