package com.dradenia.locus.gis.core

import com.dradenia.locus.features.mainActivity.components.stateUpdater
import o.AppSettings
import o.BaseActivity
import o.TrackRecLayoutHelper

/**
 * Track recording panel of the main screen: the panel that prepares a recording into a layer of
 * the project, and its switch to the running recording.
 *
 * @param host the main screen
 */
class TrackRecordingPanelController(private val host: BaseActivity) {

    /**
     * The recording panel is shown, with no recording handed over from it yet.
     */
    var isRecAvailableAndShown: Boolean = false
        private set

    /**
     * Layer the recording of the panel writes to: the layer used by the last recording.
     */
    var layerId: String = ""
        private set

    /**
     * A recording runs.
     */
    val isRecording: Boolean
        get() = TrackRecLayoutHelper.isActive

    /**
     * Shows the recording panel for a new recording into the last used layer.
     */
    fun create() {
        layerId = AppSettings.getString("KEY_S_TRACK_REC_LAST_LAYER_ID", "")
        isRecAvailableAndShown = true
        host.stateUpdater.update()
    }

    /**
     * Hands the shown panel over to the running recording.
     *
     * @param act screen the panel is shown in
     */
    fun switchToRecording(act: BaseActivity) {
        isRecAvailableAndShown = false
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.RECORDING)
        act.stateUpdater.update()
    }
}
