/*
 * Asks for a new name, target folder and description for the inherited track, plus two options:
 * reverse the point order and generate command waypoints. createDialog2 builds the form,
 * pre-filled from the track. The positive button checks the input and passes it to startCopy.
 * startCopy runs a WorkerTaskDialog whose background step copies, modifies and saves the track.
 * onFinished then reports the outcome and closes this dialog only when the save succeeded.
 */
package com.dradenia.locus.features.trackScreen

import o.show
import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog
import com.dradenia.locus.core.R
import o.AppContext
import o.CustomActivity
import app.DialogBuilder
import o.DefaultFolderSettings
import o.ErrorLogger
import o.FolderChooserView as FolderChooser
import o.KeyboardHelper
import o.StringUtils
import o.TaskCallback
import o.TaskRunner
import o.TrackRecord
import o.TrackChecks
import o.TrackEditor
import o.TrackDatabases
import o.TrackResampler
import o.TrackSaver
import o.ProfileRecord
import o.WaypointFilter
import o.Waypoints
import java.util.ArrayList
import app.Logger4

/**
 * Small dialog which ask for new track name.
 *
 */
class CopyTrackDialog : ATrackContentDialog() {

    // edit box fields
    private lateinit var folChooser: FolderChooser
    private lateinit var etName: EditText
    private lateinit var etDesc: EditText

    override fun createDialog2(bundle: Bundle?): Dialog {
        // prepare main layout
        val view = View.inflate(activity, R.layout.track_screen_copy_track_dialog, null)

        // prepare name
        etName = view.findViewById(R.id.editTextName)
        // The suggested name is the source name with " - copy" appended, e.g. "Hike" becomes "Hike
        // - copy".
        etName.setText(track.name + " - copy")

        // folder chooser
        folChooser = view.findViewById(R.id.data_folder_chooser)
        // Starts from the default folder and switches to the folder the recorder database holds
        // for this track id only when TrackChecks.check(track) passes.
        var tempFolderId = DefaultFolderSettings.instance.defaultFolderId
        if (TrackChecks.check(track)) {
            tempFolderId = TrackDatabases.DATABASE.getRecorder().getFolderId(track.id)
        }
        folChooser.setSelectedFolder(2, tempFolderId, null)

        // prepare description (metadata key 30)
        etDesc = view.findViewById(R.id.editTextDescription)
        // Description is read from parameter key 30, the same key the copy writes it back to in
        // doInBackground.
        etDesc.setText(track.getParameter(30))

        // use edit to be controlled by keyboard
        if (bundle == null) {
            // Keyboard is requested only on first creation; a dialog recreated from saved state
            // passes a non-null bundle and skips it.
            KeyboardHelper.instance.showKeyboard(etName)
        }

        // prepare "reverse order" options
        val chbReverse = view.findViewById<CheckBox>(R.id.checkbox_reverse_order)
        val infoBtn = view.findViewById<ImageButton>(R.id.image_button_reverse_order_hint)
        infoBtn.setImageResource(R.drawable.ic_question_circle)
        infoBtn.setOnClickListener {
            DialogBuilder(
                    requireContext(), DialogBuilder.DialogType.INFO)
                    .setMessage(R.string.reverse_order_hint)
                    .show()
        }

        // prepare "generate commands" options
        val chbGenCommands = view.findViewById<CheckBox>(R.id.checkbox_generate_commands)
        val generateCommandsHint = view.findViewById<ImageButton>(R.id.image_button_generate_commands_hint)
        generateCommandsHint.setImageResource(R.drawable.ic_question_circle)
        generateCommandsHint.setOnClickListener {
            DialogBuilder(
                    requireContext(), DialogBuilder.DialogType.INFO)
                    .setMessage(R.string.generate_commands_info)
                    .show()
        }

        // prepare builder
        val builder = CustomDialog.Builder(requireActivity(), true)
            .setTitle(R.string.create_copy, R.drawable.ic_copy)
            .setView(view, true)
            .setPositiveButton(R.string.create, object : CustomDialog.OnClickListener {
                // Returns true only after startCopy has been called; it returns false when the
                // chosen folder id is negative or the name text is null.
                override fun onClick(v: CustomDialog, view: View, which: Int): Boolean {
                    // check folder
                    val newFolderId = folChooser.getSelectedFolder(true)
                    if (newFolderId < 0) {
                        return false
                    }

                    // check name
                    val newName = StringUtils.getTextOrNull(etName)
                    // The description is taken as typed, so an empty description is accepted and
                    // stored.
                    val newDesc = etDesc.text.toString()

                    // start copy
                    if (newName != null) {
                        startCopy(newFolderId, newName, newDesc, chbReverse.isChecked, chbGenCommands.isChecked)
                    } else {
                        return false
                    }

                    return true
                }
            })
            .setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER)

        return builder.create()
    }

    /**
     * Start copying of the track.
     *
     * @param folderId folder when newly created track will be saved
     * @param name track name
     * @param descr track description
     * @param reverseOrder if track points should be in reverse order
     * @param generateCommands if command waypoints should be generated
     */
    private fun startCopy(folderId: Long, name: String, descr: String,
                          reverseOrder: Boolean, generateCommands: Boolean) {
        val dialog = WorkerTaskDialog()
        dialog.setTask(object : TaskCallback {

            // Written by doInBackground and read by onFinished; stays false unless the save
            // completed without an exception.
            private var success: Boolean = false

            override fun doInBackground(task: TaskRunner) {
                try {
                    // make a copy of the track
                    var trackNew = TrackChecks.copy(
                        this@CopyTrackDialog.track, includeExtraData = true, mode = AppContext.getCopyMode()
                    )

                    // check if farther modifications needs to be done
                    if (reverseOrder) {
                        // Reversal runs before generateTrack, so resampling and command waypoints
                        // work on the already reversed points.
                        TrackEditor(trackNew).reverse()
                    }
                    if (generateCommands) {
                        // generateTrack returns a different record, so the name, parent and style
                        // set below apply to the generated track.
                        trackNew = generateTrack(trackNew)
                    }

                    // update basic info (metadata key 30 is description)
                    trackNew.setName(name)
                    trackNew.setParameter(30, descr)
                    // Parent id and style are taken from the source track explicitly rather than
                    // left as TrackChecks.copy produced them.
                    trackNew.parentId = this@CopyTrackDialog.track.parentId
                    trackNew.style = this@CopyTrackDialog.track.style

                    // update parameters
                    val builder = TrackSaver.Builder(trackNew, trackNew.points)
                    builder.setFolderId(folderId)
                    // The folder chosen in the dialog is given to the saver through the builder,
                    // together with the record's current points.
                    TrackSaver.save(builder)
                    success = true
                } catch (e: Exception) {
                    // Any exception from copying, editing or saving is logged here, leaving
                    // success false.
                    Logger4.e(e, "performCopy()")
                }
            }

            override fun onFinished() {
                if (success) {
                    ErrorLogger.instance.onSuccess()
                    // The copy dialog closes only on success; after an error it stays open so the
                    // user can retry.
                    dismiss()
                } else {
                    ErrorLogger.instance.onError()
                }
            }

            // Collects the waypoints that are not hidden, resets each with Waypoints.reset and
            // resamples the track in medium mode. The kept waypoints are then added to the
            // resampled track. The input's own waypoints are not copied in any other way, so
            // hidden ones are left out of the result.
            private fun generateTrack(track: TrackRecord): TrackRecord {
                // save all non-filtered (visible) command waypoints
                val commandWpts = ArrayList<ProfileRecord>()
                // Walks from first to last, so commandWpts keeps the waypoints in track order;
                // hidden ones are skipped.
                for (i in 0 until track.waypoints.size) {
                    val wpt = track.waypoints[i]
                    if (!WaypointFilter.isHidden(wpt, false)) {
                        Waypoints.reset(wpt)
                        commandWpts += wpt
                    }
                }

                // resample old track
                val resampler = TrackResampler(track, TrackResampler.Mode.MEDIUM)
                val genTrack = resampler.resample(1000000001L)

                // add command waypoints into the "resample" track
                val trackEditor = TrackEditor(genTrack)
                for (command in commandWpts) {
                    // sortPoints = false keeps the insertion order, which is the track order
                    // collected above.
                    trackEditor.add(command, sortPoints = false)
                }

                return genTrack
            }
        })
        (requireActivity() as CustomActivity).showDialogFragment(dialog, DIALOG_TAG_CREATE_COPY)
    }

    companion object {
        /**
         * Tag under which the progress WorkerTaskDialog is shown through showDialogFragment.
         */
        private const val DIALOG_TAG_CREATE_COPY = "DIALOG_TAG_CREATE_COPY"
    }
}
