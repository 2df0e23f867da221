package com.dradenia.locus.features.backup

import common.CustomDialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityLauncher2
import app.ColoredHintView
import common.CustomDialog as DialogBuilder
import o.ErrorLogger
import o.ExportTasks
import common.FolderPickerPanel as FolderPicker
import o.StorageProvider
import o.TargetDirectory
import o.TaskQueue
import o.ResourceUtils
import o.AppInfo as Version
import app.Logger4

/**
 * Dialog used for backup directory content.
 */
internal class BackupContentDialog : DialogFragmentEx() {

    companion object {

        /**
         * Tag used for accessing dialog instance.
         */
        private val DIALOG_TAG = "DIALOG_TAG_BACKUP_CONTENT"

        /**
         * Key used for list of files to export.
         */
        private val KEY_FILES = "files"

        /**
         * Key used to store sub directory.
         */
        private val KEY_SUB_DIRECTORY = "subDirectory"

        /**
         * Show backup dialog for all given files.
         *
         * @param act activity that calls this method
         * @param files list of files that needs to be exported
         * @param subDirectory selected sub-directory in backup
         */
        fun show(act: ActivityBase,
                 files: List<TargetDirectory>,
                 subDirectory: String) {

            // prepare files list
            var sFiles = ""
            // The paths are joined with ';' into one Bundle string, so paths "a" and "b" give
            // "a;b". createDialog2 splits on the same separator.
            for (f in files) {
                if (sFiles.isNotEmpty()) {
                    sFiles += ";"
                }
                sFiles += f.path
            }

            // start dialog
            act.showDialogFragment(BackupContentDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_FILES, sFiles)
                    putString(KEY_SUB_DIRECTORY, subDirectory)
                }
            }, DIALOG_TAG)
        }
    }

    /**
     * Picker of target folder.
     */
    private lateinit var pickFolder: FolderPicker

    override fun createDialog2(savedInstanceState: Bundle?): Dialog? = run {

        // prepare data
        val sFiles = arguments?.getString(KEY_FILES).orEmpty()
        val subDirectory = arguments?.getString(KEY_SUB_DIRECTORY).orEmpty()

        // prepare directories
        val files = sFiles.split(";").map {
            TargetDirectory(it)
        }.toMutableList()

        // check input parameters
        if (!(files.isNotEmpty() && subDirectory.isNotEmpty())) {
            Logger4.d("createDialog(), invalid parameters: $sFiles, $subDirectory")
            dismiss()
            return null
        }

        // prepare target sub-directory
        var targetSubDirectory = subDirectory
        // Only the first file decides the target. If it is a directory, its name is appended after
        // a single '/'. For example, "maps" or "maps/" with directory "osm" both give "maps/osm".
        files[0].apply {
            if (isDirectory) {
                if (!targetSubDirectory.endsWith("/")) {
                    targetSubDirectory += "/"
                }
                targetSubDirectory += this.name
            }
        }

        // prepare dialog
        val viewRoot = View.inflate(requireContext(), R.layout.dialog_backup_content, null)

        // set message
        viewRoot.findViewById<ColoredHintView>(R.id.colored_hint_view_backup)
                .setTextSec(ResourceUtils.getS(R.string.backup_content_hint_X,
                        Version.getAppName()))

        // set pick folder
        pickFolder = FolderPicker(this, viewRoot).apply {
            setExportType(ActivityLauncher2.currentType())
            setStorage(StorageProvider.defaultStorage)
        }

        // create dialog
        CustomDialog.Builder(requireContext(), true).run {
            setTitle(ResourceUtils.getS(R.string.backup_content_title))
            setView(viewRoot, true)
            setPositiveButton(R.string.backup, object : DialogBuilder.OnClickListener {
                override fun onClick(builder: DialogBuilder, view: View, which: Int): Boolean = run {

                    // check if we have target folder
                    if (pickFolder.exportPath == null) {
                        ErrorLogger.showError(
                                R.string.backup_content_path_not_defined)
                        return false
                    }

                    // start export
                    startContentExport(files, targetSubDirectory)
                    true
                }
            })
            setNegativeButton(R.string.cancel, object : DialogBuilder.OnClickListener {
                override fun onClick(builder: DialogBuilder, view: View, which: Int): Boolean = true
            })
            create(DialogBuilder.Size.MAX_W)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // check if we have folder picker, which need to handle this result
        if (!pickFolder.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Start export content task.
     */
    private fun startContentExport(
        files: List<TargetDirectory>,
        export: String
    ) {
        // prepare storage
        StorageProvider.setPath(pickFolder.exportPath)

        // prepare task
        val task = ExportTasks.createTask(
                ResourceUtils.getS(R.string.backup_map_notify_title),
                files,
                pickFolder.exportPath,
                export
        )

        // start task
        TaskQueue.getInstance().addTask(task, true)

        // notify that task is started
        ErrorLogger.showMessage(
                ResourceUtils.getS(R.string.backup_content_started))
    }
}
