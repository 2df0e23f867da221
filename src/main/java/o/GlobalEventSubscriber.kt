/*
 * Receives application-wide EventBus events and hands each one to the component that acts on it.
 * Recorder changes go to the item stores and the recording service, refreshes and instruction
 * steps go to the guidance guide, and marker changes go to Selection. Recorder messages become
 * toasts. Handlers marked POSTING run on the thread that posted the event and MAIN ones run on the
 * main thread. Overriding handlers call the superclass version first, so its behaviour runs before
 * theirs.
 */
package o

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extendible class that holds global event subscriptions.
 */
open class GlobalEventSubscriber : EventSubscriber() {

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: RecorderEvents.RecorderChanged) {
        // Events from any recorder other than the active one are ignored entirely.
        if (event.getRecorder() == TrackRecorders.instance.getActive()) {
            // pass the track of the active recorder to all item stores
            if (ResourceFlags.get(com.dradenia.locus.core.gis.R.bool.param_track_rec_global_accuracy)) {
                // Every registered store gets the active track id only when this resource flag is
                // set; the recording service below is updated either way.
                for (id in ItemStores.instance.getRegistry().getIds()) {
                    ItemStores.instance.get(id)?.update(
                            TrackRecorders.instance.getActive().getTrackId())
                }
            }

            AppContext3.getMain().getServices().recording.update(TrackRecorders.instance.getActive().getTrackId())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ActionEvents.Refresh) {
        super.onEvent(event)

        GuidanceManager.instance.getGuide().refresh()
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: ActionEvents.TrackingPaused) {
        Selection.instance.onTrackingPaused(event.getValue())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: LabelTypes.Message) {
        super.onEvent(event)

        // show the text as toast, depending on the recording state
        if (!event.getText().isBlank()) {
            // Blank text shows nothing. INACTIVE, RECORDING and PAUSED all show the text, using
            // the same choice between prolonged and short duration, and any other state shows
            // nothing.
            when (event.getState()) {
                RecorderStatus.State.INACTIVE,
                RecorderStatus.State.RECORDING -> ToastHelper.show(
                    event.getText(),
                    if (ResourceFlags.get(com.dradenia.locus.core.gis.R.bool.param_start_pause_tracking_toast_prolonged)) {
                        ToastHelper.Duration.MEDIUM
                    } else {
                        ToastHelper.Duration.SHORT
                    }
                )

                RecorderStatus.State.PAUSED -> ToastHelper.show(
                    event.getText(),
                    if (ResourceFlags.get(com.dradenia.locus.core.gis.R.bool.param_start_pause_tracking_toast_prolonged)) {
                        ToastHelper.Duration.MEDIUM
                    } else {
                        ToastHelper.Duration.SHORT
                    }
                )

                else -> {}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LabelTypes.NextTurn) {
        // Only logs the next turn from Routing; nothing in the event itself is read.
        FileLogger.log(Routing.instance.getNextTurn())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InstructionEvents.Forward) {
        // getInstructionView may return null, and then the step index is dropped without effect;
        // Back below behaves the same way.
        GuidanceManager.instance.getGuide()
                .getInstructionView()?.moveForward(event.getStep().getIndex())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InstructionEvents.Back) {
        GuidanceManager.instance.getGuide()
                .getInstructionView()?.moveBack(event.getStep().getIndex())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MarkerEvents.Changed) {
        Selection.instance.onMarkerChanged(event.getMarker())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MarkerEvents.FileRenamed) {
        Selection.instance.onMarkerFileRenamed(event.getFile())
    }
}
