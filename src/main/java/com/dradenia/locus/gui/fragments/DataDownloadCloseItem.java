/*
 * Close-dialog entry for data downloads, visible while a download is running; its stop button sets
 * the shared downloader's canceled flag, and a finish request cancels all downloads only if one is
 * still running.
 */
package com.dradenia.locus.gui.fragments;

import android.view.View;

import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.DataDownloader;
import o.DownloadState;

// data download item on close dialog
public final class DataDownloadCloseItem extends MainCloseDialog.CloseItem {

    DataDownloadCloseItem() {
    }

    @Override
    protected View createView(ActivityBase activity) {
        // create view from resources
        View view = View.inflate(activity, R.layout.main_close_dialog_data_download, null);

        // create stop button
        createStopButton(view, v -> onAutoDownloadClick(v));

        return view;
    }

    private static void enableAutoDownload(View v) {
        // Sets the canceled flag on the single downloader instance, unlike onFinishRequested,
        // which calls cancelAll; the view argument is not used.
        DataDownloader.getInstance().setCanceled(true);
    }

    @Override
    protected boolean isActive() {
        return DownloadState.isRunning();
    }

    @Override
    protected void onFinishRequested(ActivityBase activity) {
        if (isActive()) {
            // Skipped when nothing runs, so closing the app with no download makes no call on the
            // downloader.
            DataDownloader.cancelAll();
        }
    }

    // public access to inner private methods

    public static void onAutoDownloadClick(View view) {
        enableAutoDownload(view);
    }
}
