/*
 * Close-dialog entry for map downloads, visible while the download service reports downloading.
 * Its 'more' button opens the dialog for creating a map download, and its stop button cancels the
 * service. A finish request cancels the service only when a download is still in progress.
 */
package com.dradenia.locus.gui.fragments;

import android.view.View;

import com.dradenia.locus.core.R;

import o.ActivityBase;
import com.dradenia.locus.features.mapDownload.MapDownloadCreatingDialog;
import o.MapDownloadService;

// map download item on close dialog
public final class MapDownloadCloseItem extends MainCloseDialog.CloseItem {

    MapDownloadCloseItem() {
    }

    @Override
    protected View createView(ActivityBase activity) {
        // create view from resources
        View view = View.inflate(activity, R.layout.main_close_dialog_map_download, null);

        // create 'more' button
        createMoreButton(view,
                v -> onMapDownloadClick(activity, v));

        // create 'stop' button
        createStopButton(view, v -> onStopMapDownloadClick(v));

        return view;
    }

    /**
     * Only the activity is used, to host the creating dialog; the clicked view is ignored.
     */
    private static void startMapDownload(ActivityBase activity, View view) {
        MapDownloadCreatingDialog.show(activity);
    }

    /**
     * Cancels unconditionally; the item's stop-click handling then hides this row and refreshes
     * the dialog buttons.
     */
    private static void stopMapDownload(View view) {
        MapDownloadService.cancel();
    }

    @Override
    protected boolean isActive() {
        return MapDownloadService.isDownloading();
    }

    @Override
    protected void onFinishRequested(ActivityBase activity) {
        // Checking isActive first means a finish request with no download in progress makes no
        // call on the service.
        if (isActive()) {
            MapDownloadService.cancel();
        }
    }

    // public access to inner private methods

    public static void onStopMapDownloadClick(View view) {
        stopMapDownload(view);
    }

    public static void onMapDownloadClick(ActivityBase activity, View view) {
        startMapDownload(activity, view);
    }
}
