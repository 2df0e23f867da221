/*
 * Shows a dialog for copying the current track under a new name, folder and description, with
 * options to reverse the point order and to generate navigation commands. onCreateDialog fills the
 * form from getTrack(). The positive button calls onCreateClicked, which checks the input and
 * passes it to performCopy. performCopy runs a ProgressTask that copies the track, optionally
 * reverses it, optionally generates commands, sets the base values and inserts the result into the
 * store. onFinished then shows a result toast and closes the dialog only if the whole chain
 * succeeded.
 */
package app

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class CopyTrackDialogFragment : TrackDialogFragment() {

    /**
     * These fields are set in onCreateDialog and read by onCreateClicked, so they are only valid
     * once the dialog has been created.
     */
    private lateinit var editTextName: EditText
    private lateinit var editTextDate: DataFolderChooser
    private lateinit var editTextDescription: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create content view
        val v = View.inflate(
            requireActivity(),
            com.dradenia.locus.core.R.layout.track_screen_copy_track_dialog,
            null
        )
        editTextName = v.findViewById(com.dradenia.locus.core.R.id.editTextName)
        // The name is prefilled from the source track with a suffix, so "Morning ride" becomes
        // "Morning ride - copy".
        editTextName.setText("${getTrack().getName()} - copy")
        editTextDate = v.findViewById(com.dradenia.locus.core.R.id.data_folder_chooser)

        // preselect the folder of an already stored track
        var folderId = DataFolders.getDefaultFolderId()
        // A track that is not stored has no folder in the track store, so the default folder id is
        // kept for it.
        if (getTrack().isStored()) {
            folderId = Stores.getTrackStore().getFolderId(getTrack().getId())
        }
        editTextDate.setup(2, folderId, null)
        editTextDescription = v.findViewById(com.dradenia.locus.core.R.id.editTextDescription)
        // The description comes from parameter 30 of the source track, the same key that
        // performCopy writes on the copy.
        editTextDescription.setText(getTrack().getParameter(30))

        // focus name field on first creation
        if (savedInstanceState == null) {
            // savedInstanceState is null only when the dialog is first created, so focus is not
            // requested again when the dialog is restored.
            InputUtils.requestFocus(editTextName)
        }

        val checkBoxReverse = v.findViewById<CheckBox>(com.dradenia.locus.core.R.id.checkbox_reverse_order)

        // Help button related to reverse order checkbox
        val buttonReverseHelp = v.findViewById<ImageButton>(com.dradenia.locus.core.R.id.image_button_reverse_order_hint)
        buttonReverseHelp.setImageResource(com.dradenia.locus.core.R.drawable.ic_question_circle)
        buttonReverseHelp.setOnClickListener { showReverseOrderHint(it) }

        // Generate Commands
        val cbGenerateCommands = v.findViewById<CheckBox>(com.dradenia.locus.core.R.id.checkbox_generate_commands)
        val buttonGenerateCommandsHelp = v.findViewById<ImageButton>(com.dradenia.locus.core.R.id.image_button_generate_commands_hint)
        buttonGenerateCommandsHelp.setImageResource(com.dradenia.locus.core.R.drawable.ic_question_circle)
        buttonGenerateCommandsHelp.setOnClickListener { showGenerateCommandsHint(it) }

        // create builder
        val dialogBuilder = CustomDialog.Builder(
            requireActivity(), true
        )
        dialogBuilder.setTitle(
            com.dradenia.locus.core.R.string.create_copy, com.dradenia.locus.core.R.drawable.ic_copy
        )
        dialogBuilder.setView(v, true)
        dialogBuilder.setPositiveButton(com.dradenia.locus.core.R.string.create) { _, _, _ ->
            onCreateClicked(checkBoxReverse, cbGenerateCommands)
        }
        dialogBuilder.setNegativeButton(com.dradenia.locus.core.R.string.cancel, CustomDialog.DISMISS_LISTENER)

        return dialogBuilder.create() as Dialog
    }

    /**
     * Checks the folder first and then the name. The first failure returns false without starting
     * a copy. A negative folder id counts as no valid selection.
     */
    private fun onCreateClicked(checkBox: CheckBox, cbGenerateCommands: CheckBox): Boolean {
        // get data folder
        val date = editTextDate.getSelectedFolderId(true)
        if (date < 0L) {
            // unknown data folder set
            return false
        }

        // get file name
        val fileName = editTextName.getValidatedText() ?: return false

        // get file description
        val description = editTextDescription.text.toString()

        // start copy task
        performCopy(date, fileName, description, cbGenerateCommands.isChecked, checkBox.isChecked)

        return true
    }

    private fun performCopy(
        dataFolderStoreId: Long,
        fileName: String,
        description: String,
        generateCommands: Boolean,
        reverseOrder: Boolean
    ) {
        val dialogHandler = ProgressTaskDialog()
        dialogHandler.setTask(object : ProgressTask {
            // Written by doInBackground and read by onFinished. It stays false if any step throws,
            // which leads to the failure toast.
            private var succeeded = false

            override fun doInBackground(handle: ProgressHandle) {
                // Any exception in the copy chain is caught and logged here, so it never reaches
                // the progress task.
                try {
                    // get track
                    val trackRecord = getTrack().createCopy(
                        true,
                        CopyOptions.defaultOptions()
                    )

                    // reverse order if needed
                    val finalTrackRecord =
                        if (reverseOrder) reverseTrackOrder(trackRecord) else trackRecord

                    // generate commands if needed
                    if (generateCommands) {
                        // Commands are generated on the final copy, after any reversal.
                        NavigationCommands.generate(finalTrackRecord)
                    }

                    // set base values
                    finalTrackRecord.setName(fileName)
                    // Base values are set after reversal and command generation. They therefore
                    // apply to the record that is actually inserted, which after reversal is the
                    // new record from reverseTrackOrder.
                    finalTrackRecord.setParameter(30, description)
                    // Style and category are taken directly from the source track, separately from
                    // the copy options.
                    finalTrackRecord.setStyle(getTrack().getStyle())
                    finalTrackRecord.setCategory(getTrack().getCategory())

                    // insert to store
                    val trackId = TrackInserter.Request(
                        finalTrackRecord, GeoRecordTools.createExtraData(finalTrackRecord)
                    )
                    // This folder id has already passed the non-negative check in onCreateClicked.
                    trackId.setFolderId(dataFolderStoreId)
                    TrackInserter.insert(trackId)

                    // mark of succeeded
                    succeeded = true
                } catch (e: Exception) {
                    val se = LogCategory.default
                    // The error is only logged when the default category's minimum priority is at
                    // or below ERROR.
                    if (se.minPriority.priority <= LogLevel.ERROR.priority) {
                        val vm = LogFormatter.format(se, null)
                        Logger4.e(e, vm, "performCopy()")
                    }
                }
            }

            override fun onFinished() {
                // closeDialog is called only on success, so after a failure the form stays in
                // place alongside the failure toast.
                if (succeeded) {
                    ResultToasts.showDone()
                    closeDialog()
                } else {
                    ResultToasts.showFailed()
                }
            }

            // Walks the points from last to first, skips filtered points and cleans the kept ones.
            // It then appends them, in that order, to a new track built by TrackTransformer. For
            // points A, B, C with B filtered, the result holds C then A.
            private fun reverseTrackOrder(track: TrackRecord): TrackRecord {
                // extract stuff we need to work with
                val styles = mutableListOf<PointRecord>()
                for (i in track.getPoints().size - 1 downTo 0) {
                    val point = track.getPoints()[i]
                    if (!PointFilters.isFiltered(point, false)) {
                        PointCleaner.clean(point)
                        styles.add(point)
                    }
                }

                // create destination
                val dOut = TrackTransformer(track, TrackTransformer.Precision.MEDIUM)
                    .transform(1000000001L)

                // fill destination
                val dAdapter = PointAppender(dOut)
                for (point in styles) {
                    // The append order fixes the point order of the returned track.
                    dAdapter.addPoint(point, false)
                }

                return dOut
            }
        })
        // The host must be a non-null DialogActivity, because both the !! and the cast throw
        // otherwise.
        val f = getHostActivity()
        (f!! as DialogActivity).showDialog(
            dialogHandler,
            "DIALOG_TAG_CREATE_COPY"
        )
    }

    /**
     * Shows an info toast that explains the reverse order option.
     */
    private fun showReverseOrderHint(view: View) {
        InfoToast(
            requireContext(), InfoToast.Type.INFO
        ).setMessage(com.dradenia.locus.core.R.string.reverse_order_hint).show()
    }

    /**
     * Shows an info toast that explains command generation.
     */
    private fun showGenerateCommandsHint(view: View) {
        InfoToast(
            requireContext(), InfoToast.Type.INFO
        ).setMessage(com.dradenia.locus.core.R.string.generate_commands_info).show()
    }

    companion object {
        const val REQUEST_CODE = 8
    }
}
