/*
 * Shows a dialog that asks where to back up a set of files and then starts the backup. startDialog
 * packs the file paths into one semicolon-separated argument, along with a target sub-directory.
 * onCreateDialog unpacks them, builds the view and a BackupPresenter that supplies the output
 * location. The positive button then hands the files, output and sub-directory to BackupRunner.
 * Activity results go to the presenter first, so the presenter must exist before any result
 * arrives.
 */
package o

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.R
import app.Logger4

class BackupContentDialog : BaseDialogFragment() {

    private lateinit var presenter: BackupPresenter

    /**
     * Results the presenter does not claim fall through to the default fragment handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val isHandled = presenter.onActivityResult(requestCode, resultCode, data)
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val files = arguments?.getString("files") ?: ""
        var subPath = arguments?.getString("subDirectory") ?: ""

        val split = files.split(";")
        val backupFiles = mutableListOf<BackupFile>()
        split.forEach {
            backupFiles.add(BackupFile(it))
        }
        // When either argument is missing, the dialog is dismissed and null is returned instead of
        // a dialog.
        if (backupFiles.isEmpty() || subPath.isEmpty()) {
            Logger4.d("createDialog(), invalid parameters: $files, $subPath")
            dismissSafe()
            return null
        }

        // a single directory is backed up into its own sub-folder
        val backupFile = backupFiles[0]
        if (backupFile.isDirectory()) {
            if (!subPath.endsWith("/")) {
                subPath += "/"
            }
            // Example: subPath "backups" and a directory named "maps" give "backups/maps"; the
            // slash is added only when it is absent.
            subPath += backupFile.name()
        }
        val view = View.inflate(
            requireContext(),
                R.layout.dialog_backup_content,
                null
        )
        view.findViewById<ColoredHintView>(R.id.colored_hint_view_backup).setTextSec(
                TextRes.getString(R.string.backup_content_hint_X, ResourceHolder.get()))
        presenter = BackupPresenter(this, view).apply { setTitle(BackupDefaults.get()); show(Notifier.get()) }
        return AppDialog.Builder(requireContext(), true)
            .title(TextRes.getString(R.string.backup_content_title))
            .customView(view, true)
            .positiveText(R.string.backup) { _, _, _ ->
                if (presenter.getOutput() == null) {
                    MessageHelper.show(R.string.backup_content_path_not_defined)
                    return@positiveText false
                }
                this.startBackup(backupFiles, subPath)
                true
            }
            .negativeText(R.string.cancel) { _, _, _ -> true }
            .build(AppDialog.Width.MAX_W)
    }

    /**
     * Reads the presenter's output again here; the positive button has already checked that it is
     * not null, which the !! below relies on.
     */
    private fun startBackup(list: List<BackupFile>, dir: String) {
        Notifier.show(presenter.getOutput())
            BackupRunner.get().run(
                BackupType.create(
                    TextRes.getString(R.string.backup_map_notify_title),
                    list,
                    presenter.getOutput()!!,
                    dir
                ), true
            )
            MessageHelper.show(TextRes.getString(R.string.backup_content_started))
    }

    companion object {

        fun startDialog(purpose: DialogEnd, list: List<BackupFile>, dir: String) {
            var filesList = ""
            val dialog = BackupContentDialog()
            val params = Bundle()
            list.forEach {
                // Joins paths with ";" and no leading separator, so "a" and "b" give "a;b", which
                // matches the split in onCreateDialog.
                filesList = ((if (filesList.isEmpty())
                    ""
                else
                        "$filesList;") + it.path())
            }
            params.putString("files", filesList)
            params.putString("subDirectory", dir)
            dialog.arguments = params
            DialogUtils.showDialog(dialog, purpose, "DIALOG_TAG_BACKUP_CONTENT")
        }
    }

}
