/*
 * Runs a background export of one stored track, picked by its id, and after success lets the task
 * UI offer a button that opens that track. executeOld loads the track, turns off the export dialog
 * and starts an ExportRunner, then turns its finish callback into the task's result message.
 * readObject and writeObject store the track id and the optional export params in the same order.
 * execute returns null.
 */
package com.dradenia.locus.features.tasksQueue.actions

import android.widget.Button
import com.dradenia.locus.core.R
import o.AppState as AppContextHolder
import o.BaseProgressElement as BaseAction
import o.BaseActivity
import o.ByteReader
import o.ByteWriter
import o.ErrorResult
import o.ExecuteResult
import o.ExportParams
import o.ExportRunner
import o.Exporter
import o.FeatureHolder
import app.BaseTask
import o.ResourceUtils as ResourceProvider
import o.ToolbarRect
import o.TrackUtils as TrackRepository
import app.Logger4

/**
 * Task responsible to execute the track export.
 * @constructor create empty action export track
 */
class ActionExportTrack : BaseAction {

    // PRIVATE VARIABLES

    private var trackId = -1L
    /**
     * Stays null when restored data carried a false params flag.
     */
    private var exportParams: ExportParams? = null

    /**
     * Constructor that is used internally.
     */
    constructor()

    /**
     * Class constructor with prepared params.
     */
    constructor(trackId: Long, params: ExportParams) {
        this.trackId = trackId
        this.exportParams = params
    }

    // OVERRIDDEN METHODS

    override fun executeOld(): ErrorResult {
        // A missing track ends the action with code 12560 before any export starts.
        val track = TrackRepository.getTrack(trackId)
                ?: return ErrorResult.create(12560)

        // disable show dialog - everything is made in background
        exportParams?.setShowDialog(false)

        // start export
        val exportRunner = ExportRunner(Exporter.create(track), exportParams!!)
        // Default result, returned as is unless onFinished has already replaced it by the time
        // start returns.
        var error = ErrorResult.create(12400)
        exportRunner.start(object : ExportRunner.Listener {

            override fun getContext(): BaseActivity? {
                return AppContextHolder.getActivity()
            }

            // Progress goes out with an empty message, so only the percent changes.
            override fun onProgress(percent: Int) {
                // notify about progress
                task!!.setProgress("", percent)
            }

            override fun onFinished(result: ErrorResult, logAction: Boolean) {
                Logger4.d("onExportFinished($result, $logAction)")

                error = result
                // On success, the message names the first file the runner reports; with no results
                // it falls back to the track name from the params, or an empty string.
                if (error.isSuccess) {
                    // check what's the file name
                    if (exportRunner.results.size > 0) {
                        val text = ResourceProvider.formatString(R.string.export_x_finished,
                                exportRunner.results[0])
                        error = ErrorResult.success(message = text)
                    } else {
                        val text = ResourceProvider.formatString(R.string.export_x_finished,
                                exportParams?.getTrackInfo()?.getName() ?: "")
                        error = ErrorResult.success(message = text)
                    }
                }
            }
        })

        return error
    }

    /**
     * Returns true only for a task in FINISHED_SUCCESS, after relabeling the button to open the
     * track; a missing task or any other state leaves the button as it was.
     */
    override fun updateActionButton(uiContainer: Button, actionButtonCallback: ToolbarRect): Boolean {
        // check if task is correctly set
        if (task == null) {
            Logger4.e(null, "updateActionButton($uiContainer), incorrect task")
            return false
        }

        // it is possible to continue button update and create open button
        if (task!!.state == BaseTask.State.FINISHED_SUCCESS) {
            uiContainer.setText(R.string.display)
            uiContainer.setOnClickListener {
                val feature = FeatureHolder.getTrackFeature()
                feature.openTrack(AppContextHolder.getActivity()!!, trackId)
            }
            return true
        }
        return false
    }

    override fun execute(): ExecuteResult? {
        return null
    }

    /**
     * Reads in the order writeObject writes: track id, then a flag, then the params data string
     * only when the flag is true.
     */
    override fun readObject(e: Int, r: ByteReader) {
        trackId = r.readLong()
        if (r.readBoolean()) {
            exportParams = ExportParams().fromData(r.readString())
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(trackId)
        if (exportParams != null) {
            w.writeBoolean(true)
            w.writeString(exportParams!!.getData())
        } else {
            w.writeBoolean(false)
        }
    }

    /**
     * readObject ignores the version it is given, so this value has no effect on reading.
     */
    override fun getVersion(): Int {
        return 0
    }
}
