/*
 * Timer task that, on each tick while the close dialog reports itself active, posts a refresh of
 * that dialog's items onto the dialog's handler.
 */
package com.dradenia.locus.gui.fragments;

import java.util.TimerTask;

/**
 * Timer task periodically refreshing items of close dialog.
 */
public class CloseTimerTask extends TimerTask {

    private final MainCloseDialog dialog;

    CloseTimerTask(MainCloseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isDialogActive()) {
            // The timer runs on its own background thread, so the refresh is handed to the handler
            // created in the dialog's onAttach.
            dialog.handler.post(() -> refresh(this));
        }
    }

    private void refreshItems() {
        dialog.refreshItems();
    }

    public static void refresh(CloseTimerTask t) {
        t.refreshItems();
    }
}
