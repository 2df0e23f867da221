/*
 * Close-dialog entry for track recording, visible while the recording flag is set. Its 'more'
 * button, given a delete icon, clears the recording; its stop button stops recording in profile
 * mode, marked as coming from the close-dialog screen. A finish request, when recording is still
 * active, finishes the recording instead of stopping it.
 */
package com.dradenia.locus.gui.fragments;

import android.view.View;
import android.widget.ImageButton;

import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.ActivityCallbacks;
import o.ScreenType;
import o.TrackRecordManager;

// track record item on close dialog
public final class TrackRecordCloseItem extends MainCloseDialog.CloseItem {

    TrackRecordCloseItem() {
    }

    @Override
    protected View createView(ActivityBase activity) {
        // create view from resources
        View view = View.inflate(activity, R.layout.main_close_dialog_track_record, null);

        // create more and stop buttons
        ImageButton ibMore = createMoreButton(view,
                v -> onClearClick(activity, v));
        // Replaces the default 'more' icon set by createMoreButton so the button matches its clear
        // action.
        ibMore.setImageResource(R.drawable.ic_delete);

        createStopButton(view, v -> onOpenClick(activity, v));

        return view;
    }

    private static void clearTrackRecord(ActivityBase activity, View v) {
        TrackRecordManager.INSTANCE.clearRecording(activity);
    }

    private static void openTrackRecord(final ActivityBase activity, View v) {
        // Passes the close-dialog screen type so the manager knows where the stop came from.
        TrackRecordManager.INSTANCE.stopRecording(activity, TrackRecordManager.Mode.PROFILE,
                ScreenType.CLOSE_DIALOG);
    }

    @Override
    protected boolean isActive() {
        return ActivityCallbacks.isRecording;
    }

    @Override
    protected void onFinishRequested(ActivityBase activity) {
        // finishRecording is called with true here, while the stop button goes through
        // stopRecording in profile mode.
        if (isActive()) {
            TrackRecordManager.INSTANCE.finishRecording(activity, true, ScreenType.CLOSE_DIALOG);
        }
    }

    // public access to inner private methods

    public static void onClearClick(ActivityBase activity, View view) {
        clearTrackRecord(activity, view);
    }

    public static void onOpenClick(ActivityBase activity, View view) {
        openTrackRecord(activity, view);
    }
}
